package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.HungaryCard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The application: its state (default project, content language, settings) and the services the
 * screens share (the page factory, the content package install, the network checks).
 */
public class ApplicationContext extends Application {

	private static final String KEY_AUTO_UPDATE_CHECK = "auto_update_check";
	private static final String KEY_USE_MOBILE_DATA = "use_mobile_data";
	private static final String KEY_DB_CHECKED_VERSION = "db_checked_version";

	/**
	 * The content tables a content package fills; each has a project_id column.
	 */
	private static final String[] PROJECT_TABLES = { "project_param", "content", "content_to_content",
			"content_category", "content_to_category", "content_dynamic_items", "content_meta",
			"gps_coordinates", "file", "rss_feeds" };

	private static ApplicationContext instance;

	public static Activity splashActivity;

	/**
	 * The next-page ids of the list pages, by list page id; filled on a list page's first load.
	 */
	public static SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<ArrayList<Integer>>();

	private static int defaultProject = 0;
	private static int defaultHelp = 0;
	private static boolean ready = false;
	private static String contentLang;
	private static ArrayList<String> availableContentLang = new ArrayList<String>();
	private static PageFactory pageFactory;

	private Activity activeActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		parentNextPages = new SparseArray<ArrayList<Integer>>();
		defaultProject = 0;
		contentLang = null;
		pageFactory = null;
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Called by the splash screen before anything else.
	 */
	public static void initialize() {
		getDefaultProject();
		updateLanguage();
		setReady(!isFirstRun());
	}

	public void setActiveActivity(Activity activity) {
		this.activeActivity = activity;
	}

	public static void setReady(boolean isReady) {
		ready = isReady;
	}

	/**
	 * The first run: no project is installed yet.
	 */
	public static boolean isFirstRun() {
		return DatabaseUtils.queryNumEntries(db(), "project") == 0;
	}

	/**
	 * True when the app's version differs from the one whose database was last checked.
	 */
	public static boolean isNeedToCheckDb() {
		return !appVersion().equals(prefs().getString(KEY_DB_CHECKED_VERSION, ""));
	}

	/**
	 * Remembers that the database passed its check under this version of the app.
	 */
	public static void setDbChecked() {
		prefs().edit().putString(KEY_DB_CHECKED_VERSION, appVersion()).commit();
	}

	private static String appVersion() {
		try {
			PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
			return info.versionCode + "/" + info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(getAppContext());
	}

	private static SQLiteDatabase db() {
		return DatabaseHandler.getInstance(getAppContext()).getDb();
	}

	/**
	 * The project the app starts with; until one is set, the default_project_id resource.
	 */
	public static int getDefaultProject() {
		if (defaultProject == 0)
			defaultProject = getAppContext().getResources().getInteger(R.integer.default_project_id);
		return defaultProject;
	}

	public static void setDefaultProject(int projectId) {
		defaultProject = projectId;
	}

	public static void setDefaultHelp(int helpPage) {
		defaultHelp = helpPage;
	}

	/**
	 * Reads the languages of the default project and picks the content language: the device's
	 * language when the project has it, else the project's first language.
	 */
	public static void updateLanguage() {
		ArrayList<String> langs = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT DISTINCT lang FROM project WHERE id=? ORDER BY lang",
				new String[] { String.valueOf(getDefaultProject()) });
		try {
			while (c.moveToNext())
				langs.add(c.getString(0));
		} finally {
			c.close();
		}
		availableContentLang = langs;
		String deviceLang = Locale.getDefault().getLanguage();
		contentLang = langs.isEmpty() || langs.contains(deviceLang) ? deviceLang : langs.get(0);
	}

	public static ArrayList<String> getAvailableContentLang() {
		return availableContentLang;
	}

	public static String getContentLang() {
		if (contentLang == null)
			updateLanguage();
		return contentLang;
	}

	/**
	 * The given language, or the content language when none was given.
	 */
	protected static String lang(String lang) {
		return lang == null ? getContentLang() : lang;
	}

	/**
	 * The start page of the default project in the language; 0 when it is not installed.
	 */
	public static int getFirstPageId(String lang) {
		Project project = ProjectDAO.getInstance(getAppContext()).selectByPriKey(getDefaultProject(), lang(lang));
		return project == null ? 0 : project.getStart_page();
	}

	public static Class<?> getContentViewActivityClass() {
		return MyContentViewActivity.class;
	}

	/**
	 * A file:// URL of the folder holding each project's files as <project id>/files/<name>.
	 */
	public static String getAppPath() {
		return "file://" + getAppContext().getFilesDir().getAbsolutePath();
	}

	public static int getDeviceHeight() {
		return getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean getAutoUpdateCheck() {
		return prefs().getBoolean(KEY_AUTO_UPDATE_CHECK, true);
	}

	public static void setAutoUpdateCheck(boolean check) {
		prefs().edit().putBoolean(KEY_AUTO_UPDATE_CHECK, check).commit();
	}

	public static boolean isUseMobileData() {
		return prefs().getBoolean(KEY_USE_MOBILE_DATA, false);
	}

	public static void setUseMobileData(boolean use) {
		prefs().edit().putBoolean(KEY_USE_MOBILE_DATA, use).commit();
	}

	public static PageFactory getPageFactory() {
		if (pageFactory == null)
			pageFactory = new PageFactory();
		return pageFactory;
	}

	/**
	 * The content packages shipped in the assets (preinstall/*.zip), by asset name; never null.
	 */
	public ArrayList<String> checkPreinstallPackage() {
		ArrayList<String> result = new ArrayList<String>();
		try {
			for (String name : getAssets().list("preinstall")) {
				if (name.toLowerCase(Locale.US).endsWith(".zip"))
					result.add("preinstall/" + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Installs the default project's content package: the preinstalled one from the assets when
	 * there is one (not for an update), else the latest from the content server. The download and
	 * the install report their progress through Conn's broadcasts.
	 */
	public void downloadApplicationData(boolean update) throws Exception {
		int projectId = getResources().getInteger(R.integer.default_project_id);
		File zip = new File(getCacheDir(), "package_" + projectId + ".zip");
		Conn.sendShow();
		ArrayList<String> preinstall = update ? new ArrayList<String>() : checkPreinstallPackage();
		if (!preinstall.isEmpty()) {
			InputStream in = getAssets().open(preinstall.get(0));
			OutputStream out = new FileOutputStream(zip);
			try {
				Toolkit.copyAllBytes(in, out);
			} finally {
				out.close();
				in.close();
			}
		} else {
			Conn.download("content/package?project=" + projectId, zip, true);
		}
		try {
			installPackage(projectId, zip);
		} finally {
			zip.delete();
		}
		parentNextPages.clear();
	}

	/**
	 * In one transaction the project's old rows go and each line of data.sql runs; then the
	 * files/ entries are unpacked into <files dir>/<project id>/files/.
	 */
	private void installPackage(int projectId, File zip) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			ZipEntry sqlEntry = zipFile.getEntry("data.sql");
			if (sqlEntry == null)
				throw new IOException("data.sql is missing from the content package");
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(sqlEntry), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0)
						lines.add(line);
				}
			} finally {
				reader.close();
			}

			SQLiteDatabase db = db();
			String[] args = { String.valueOf(projectId) };
			db.beginTransaction();
			try {
				db.delete("project", "id=?", args);
				for (String table : PROJECT_TABLES)
					db.delete(table, "project_id=?", args);
				for (int i = 0; i < lines.size(); i++) {
					db.execSQL(lines.get(i));
					Conn.sendProgress(i + 1, lines.size());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			File filesDir = new File(getFilesDir(), projectId + "/files");
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith("files/"))
					continue;
				File file = new File(filesDir, entry.getName().substring("files/".length()));
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					Toolkit.copyAllBytes(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Runs the action when online; otherwise says that the internet is needed.
	 */
	public static void doWithNetOnly(Activity activity, Runnable run) {
		if (Conn.isOnline() != 0) {
			run.run();
		} else {
			new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.msg_internet_need)
					.setNeutralButton(R.string.btn_ok, null).create().show();
		}
	}

	/**
	 * Runs the task when online. Offline, a dialog says the internet is needed: OK calls retry,
	 * Cancel calls cancel.
	 */
	public static void doWithCheckNetDialog(Activity activity, AsyncTask<Void, ?, ?> task, Void[] params,
			final Callable<?> cancel, final Callable<?> retry) {
		if (Conn.isOnline() != 0) {
			task.execute(params);
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.msg_internet_need)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						call(retry);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						call(cancel);
					}
				}).create().show();
	}

	private static void call(Callable<?> callable) {
		try {
			if (callable != null)
				callable.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
