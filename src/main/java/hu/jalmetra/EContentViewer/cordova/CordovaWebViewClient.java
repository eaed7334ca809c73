package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the phone, mail and web links of a page with the system (dialler, mail app, browser)
 * instead of inside the web view. Every other url is loaded by the web view itself.
 */
public class CordovaWebViewClient extends WebViewClient {
	private static final String TAG = "CordovaWebViewClient";

	protected Activity activity;
	protected CordovaWebView appView;

	public CordovaWebViewClient(Activity activity, CordovaWebView view) {
		this.activity = activity;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent;
		if (url.startsWith("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
		} else if (url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			return false;
		}

		// A device without a dialler or a browser has nothing to open the link with.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.e(TAG, "Error opening " + url + ": " + e.toString());
		}
		return true;
	}
}
