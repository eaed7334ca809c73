package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.HungaryCard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The network side of the app: the online state, the requests to the server and the progress
 * broadcasts ("receiver" intents) that the download dialogs follow.
 */
public class Conn {

	/**
	 * 0 offline, 1 Wi-Fi, 2 any other network (mobile data).
	 */
	public static int isOnline() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void sendTitle(String title) {
		send(new Intent("receiver").putExtra("title", title));
	}

	public static void sendMessage(String message) {
		send(new Intent("receiver").putExtra("message", message));
	}

	public static void sendShow() {
		send(new Intent("receiver").putExtra("show", true));
	}

	public static void sendClose() {
		send(new Intent("receiver").putExtra("close", true));
	}

	public static void sendProgress(int progress) {
		send(new Intent("receiver").putExtra("progress", progress));
	}

	public static void sendProgress(int progress, int max) {
		send(new Intent("receiver").putExtra("progress", progress).putExtra("max", max));
	}

	private static void send(Intent intent) {
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}

	/**
	 * A path relative to the server (e.g. "discount/regions") resolved against the server_url
	 * resource; a full URL is returned unchanged.
	 */
	public static String serverUrl(String pathOrUrl) {
		if (pathOrUrl.startsWith("http"))
			return pathOrUrl;
		String base = ApplicationContext.getAppContext().getString(R.string.server_url);
		if (pathOrUrl.startsWith("/"))
			pathOrUrl = pathOrUrl.substring(1);
		return base.endsWith("/") ? base + pathOrUrl : base + "/" + pathOrUrl;
	}

	/**
	 * A GET whose answer is not 200 throws IOException.
	 */
	private static HttpURLConnection open(String pathOrUrl) throws IOException {
		String url = serverUrl(pathOrUrl);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + url);
		}
		return conn;
	}

	/**
	 * The body of a GET as UTF-8 text.
	 */
	public static String get(String pathOrUrl) throws IOException {
		HttpURLConnection conn = open(pathOrUrl);
		try {
			return Toolkit.toString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Saves the body of a GET into dest. With progress, the percentage read is broadcast (when the
	 * server tells the length).
	 */
	public static void download(String pathOrUrl, File dest, boolean progress) throws IOException {
		HttpURLConnection conn = open(pathOrUrl);
		int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			long read = 0;
			int len, percent = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				read += len;
				if (progress && total > 0 && read * 100 / total > percent) {
					percent = (int) (read * 100 / total);
					sendProgress(percent, 100);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * Asks the server, project by project, whether a newer package than the installed one exists.
	 */
	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projectIds) throws IOException {
		ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();
		Gson gson = new Gson();
		for (int projectId : projectIds) {
			Project project = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByIdNoLang(projectId);
			int version = project == null ? 0 : project.getVersion();
			String json = get("content/update?project=" + projectId + "&version=" + version);
			result.add(gson.fromJson(json, ProjectUpdateData.class));
		}
		return result;
	}
}
