package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.webkit.WebChromeClient;

import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

/**
 * The web view of MyContentViewActivity. It keeps the chrome client it was given, which
 * getWebChromeClient returns (WebView itself only hands it back from API 26 on).
 */
public class MyWebView extends CordovaWebView {

	/** Whether the view shows the first page of the project. */
	boolean firstPage;
	/** Whether the page, rather than the view, handles the back button. */
	boolean bound;

	private WebChromeClient chromeClient;

	public MyWebView(Context context) {
		super(context);
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public void bindButton(boolean override) {
		this.bound = override;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		this.chromeClient = client;
		super.setWebChromeClient(client);
	}

	@Override
	public WebChromeClient getWebChromeClient() {
		return chromeClient;
	}
}
