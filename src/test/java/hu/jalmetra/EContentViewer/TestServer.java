package hu.jalmetra.EContentViewer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

import hu.jalmetra.HungaryCard.R;

/**
 * Starts the stub server of stubs/ once for the test JVM, on the port of the app's server_url
 * setting, and stops it when the JVM ends.
 */
public class TestServer {

	private static String base;
	private static Process process;

	public static synchronized void start() throws Exception {
		base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		if (answers()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String port = String.valueOf(new URL(base).getPort());
		process = new ProcessBuilder(java, "stubs/server/StubServer.java", port).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}));
		for (int i = 0; i < 200 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	/** Stops a server that this JVM started: the app then meets a server that is down. */
	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "push/channels").openConnection();
			c.setConnectTimeout(300);
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
