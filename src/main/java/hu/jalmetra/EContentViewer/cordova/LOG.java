package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;

/**
 * Logging of the web view classes, written to android.util.Log.
 */
public class LOG {

	public static void d(String tag, String s) {
		Log.d(tag, s);
	}

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}
}
