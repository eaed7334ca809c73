package hu.jalmetra.EContentViewer;

import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Pages.MyCPDynamicList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The "LIST" object of the long list pages' scripts. When the page is scrolled to its end, the
 * script calls collectItems with the number of items it holds, and each next item is added with
 * the page's insert(html) function.
 *
 * Only the dynamic list leaves items out (it renders its first ten); the supplier list and the
 * sales outlets render all their items, so they have no next ones.
 */
public class LIST {
	private static final String TAG = "LIST";
	/** The number of items added by one call. */
	private static final int STEP = 10;

	ContentViewActivity activity;

	/** The page the added items belong to, and the index of its first item not yet added. */
	private PageBase page;
	private int next;

	public LIST(ContentViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Adds the items from index i on. A scroll can call it again before the page has counted the
	 * items of the last call; items already added are not added twice.
	 */
	@JavascriptInterface
	public void collectItems(int i) {
		PageBase current = activity.mPage;
		if (!(current instanceof MyCPDynamicList)) {
			return;
		}
		ArrayList<Content> items = ((MyCPDynamicList) current).listItems;
		if (items == null) {
			return;
		}
		if (current != page) {
			page = current;
			next = 0;
		}

		int from = Math.max(i, next);
		int to = Math.min(from + STEP, items.size());
		if (from >= to) {
			return;
		}
		next = to;

		final StringBuilder script = new StringBuilder();
		for (int j = from; j < to; j++) {
			String html = items.get(j).getContent_start();
			if (html != null) {
				script.append("insert(").append(JSONObject.quote(html)).append(");\n");
			}
		}
		LOG.d(TAG, "collectItems " + from + ".." + (to - 1));

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.appView.evaluateJavascript(script.toString(), null);
			}
		});
	}

	@JavascriptInterface
	public void debug(int i) {
		LOG.d(TAG, "debug " + i);
	}
}
