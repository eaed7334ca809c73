package hu.jalmetra.EContentViewer;

import android.view.View;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;

/**
 * Shows the web view, which starts hidden, once its page has loaded and lets the activity run
 * its page scripts (the favourite marks) on it.
 */
public class MLCordovaWebViewClient extends CordovaWebViewClient {

	ContentViewActivity contentViewActivity;

	public MLCordovaWebViewClient(ContentViewActivity activity, CordovaWebView view) {
		super(activity, view);
		this.contentViewActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.setVisibility(View.VISIBLE);
		contentViewActivity.loadJavaScript();
	}
}
