package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the content web view; the pages' console output goes to the log.
 */
public class CordovaChromeClient extends WebChromeClient {
	private static final String TAG = "CordovaChromeClient";

	protected Activity activity;
	protected CordovaWebView appView;

	public CordovaChromeClient(Activity activity, CordovaWebView view) {
		this.activity = activity;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		LOG.d(TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
		return true;
	}
}
