package hu.jalmetra.EContentViewer;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.LOG;

/**
 * The "MyPlugin" object of the content pages' scripts: the page links and buttons call the
 * activity's page handlers through it. Ids that the scripts read from attributes arrive as text.
 * The calls come on the web view's bridge thread, so each one runs on the UI thread.
 */
public class MyPlugin {
	private static final String TAG = "MyPlugin";

	ContentViewActivity activity;

	public MyPlugin(ContentViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the content page of the id.
	 */
	@JavascriptInterface
	public void linkMe(final String contentId) {
		LOG.d(TAG, "linkMe " + contentId);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", Integer.parseInt(contentId));
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("lang", activity.mLang);
				activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void navigateSupplierContent(final String supplierId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithSupplierContent(Integer.parseInt(supplierId));
			}
		});
	}

	@JavascriptInterface
	public void navigatePackContent(final String packId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithPackContent(Integer.parseInt(packId));
			}
		});
	}

	/**
	 * "search_page" or "search_page_native".
	 */
	@JavascriptInterface
	public void createWithNative(final String page) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithNative(page);
			}
		});
	}

	/**
	 * -1: by own location, -2: within a distance of a place, any other: that ordering.
	 */
	@JavascriptInterface
	public void createWithLinkOrderType(final int orderType) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithLinkOrderType(orderType);
			}
		});
	}

	@JavascriptInterface
	public void categoryHandler() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.categoryHandler();
			}
		});
	}

	/**
	 * 0 shows the current page on the map, another id that content.
	 */
	@JavascriptInterface
	public void createWithMap(final int contentId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithMap(contentId);
			}
		});
	}

	/**
	 * The map of the suppliers with its category filter.
	 */
	@JavascriptInterface
	public void createWithLeafletMap() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithLeafletMap(null);
			}
		});
	}

	/**
	 * The place of the page (the supplier of a supplier page) on the map.
	 */
	@JavascriptInterface
	public void contentPageMapHandler() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.contentPageMapHandler();
			}
		});
	}

	@JavascriptInterface
	public void showOnListPage(final int contentId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showOnListPage(contentId);
			}
		});
	}

	@JavascriptInterface
	public void createWithRSS() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.createWithRSS();
			}
		});
	}

	@JavascriptInterface
	public void confirmExitHandler() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.confirmExitHandler();
			}
		});
	}

	@JavascriptInterface
	public void shareIt() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.shareIt();
			}
		});
	}

	/**
	 * The supplier of the page becomes a favourite (the page's favourite button).
	 */
	@JavascriptInterface
	public void addFavourite() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getMenuHelper().addFavourite();
			}
		});
	}

	@JavascriptInterface
	public void removeFavourite() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getMenuHelper().removeFavourite();
			}
		});
	}

	/**
	 * The favourite suppliers' list, as the menu helper's favourites item opens it.
	 */
	@JavascriptInterface
	public void showFavourites() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getMenuHelper().favourites.getRunnable().run();
			}
		});
	}

	@JavascriptInterface
	public void backToFirstPage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.backToFirstPage();
			}
		});
	}
}
