package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.HCMyLocation;
import hu.jalmetra.EContentViewer.LIST;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyMenuHelper;
import hu.jalmetra.EContentViewer.MyPlugin;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.Supplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows one content page in a web view. The page comes from the extras (ContentID, PageType,
 * ProviderId, lang, and for lists the ordering, distance, categories, result ids and place);
 * loadContentData builds it off the UI thread, its HTML is loaded into the web view, and
 * myPostExecute runs once the first page is in. refreshContent builds and loads the page again.
 * The page scripts reach the activity through the "MyPlugin" and "LIST" objects.
 */
public abstract class ContentViewActivity extends Activity {
	public static final String TAG = "ContentViewActivity";

	/** The request code of the settings screen; it answers RESULT_OK when the pages must be redrawn. */
	public static final int REQUEST_SETTINGS = 1001;
	/** The ordering by own location. */
	public static final int OWN_LOCATION_ORDERING_ID = 9999;

	public CordovaWebView appView;
	protected LinearLayout root;
	protected boolean cancelLoadUrl = false;

	public Content mContent;
	public int mProviderId;
	public String mLang;
	public PageBase mPage;
	protected int mContentId;
	protected int mPackId;
	protected Enums.PageType mPageType;
	protected Project mProject;
	protected boolean mFirstPage;
	protected boolean mQrcodeNavigated;

	protected int contentOrderingId;
	protected int selectedDistance;
	protected ArrayList<Integer> selectedCategoryIds;
	protected ArrayList<Integer> oldSelectedCategoryIds = new ArrayList<Integer>();
	protected ArrayList<Integer> resultListItemIds;
	protected boolean listItemsHasGpsCoordinates;
	protected Location contentPageLocation;

	private boolean mLoadStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mContentId = intent.getIntExtra("ContentID", 0);
		mPageType = (Enums.PageType) intent.getSerializableExtra("PageType");
		if (mPageType == null)
			mPageType = Enums.PageType.ptContent;
		mProviderId = intent.getIntExtra("ProviderId", 0);
		mPackId = intent.getIntExtra("PackId", 0);
		mLang = intent.getStringExtra("lang");
		if (mLang == null)
			mLang = ApplicationContext.getContentLang();
		contentOrderingId = intent.getIntExtra("content_ordering_id", 0);
		selectedDistance = intent.getIntExtra("selected_distance", 0);
		selectedCategoryIds = intent.getIntegerArrayListExtra("selected_category_ids");
		resultListItemIds = intent.getIntegerArrayListExtra("result_ids");
		if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
			contentPageLocation = new Location("");
			contentPageLocation.setLatitude(intent.getDoubleExtra("lat", 0));
			contentPageLocation.setLongitude(intent.getDoubleExtra("lng", 0));
		}
		mQrcodeNavigated = intent.getBooleanExtra("qrcode_navigated", false);
		mFirstPage = mContentId == ApplicationContext.getFirstPageId(mLang);

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		init();

		appView.addJavascriptInterface(new MyPlugin(this), "MyPlugin");
		appView.addJavascriptInterface(new LIST(this), "LIST");
	}

	/**
	 * The page is loaded once the whole onCreate and onResume of the subclass have run, so that
	 * onResume never reads the fields that the load is still filling.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!mLoadStarted) {
			mLoadStarted = true;
			new LoadContentTask(true).execute();
		}
	}

	/**
	 * Builds the page again and loads it into the same web view.
	 */
	public void refreshContent() {
		new LoadContentTask(false).execute();
	}

	/**
	 * Runs loadContentData and renders mPage in the background, then loads the HTML; after the
	 * first load myPostExecute follows.
	 */
	private class LoadContentTask extends AsyncTask<Void, Void, String> {
		private final boolean firstLoad;

		LoadContentTask(boolean firstLoad) {
			this.firstLoad = firstLoad;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				loadContentData();
				return mPage != null ? mPage.render() : null;
			} catch (Exception e) {
				LOG.e(TAG, "Loading content " + mContentId + " failed: " + e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String html) {
			if (html != null) {
				appView.loadDataWithBaseURL(ApplicationContext.getAppPath() + "/", html, "text/html", "utf-8", null);
			}
			if (firstLoad) {
				// The selection the page was first built with is the one the category dialog
				// compares with.
				if (selectedCategoryIds != null && oldSelectedCategoryIds.isEmpty()) {
					oldSelectedCategoryIds.addAll(selectedCategoryIds);
				}
				myPostExecute();
			}
		}
	}

	/**
	 * The content page (type 1) of mContentId.
	 */
	public PageBase loadContentPage() {
		return new CPContent(mContentId, mLang);
	}

	/**
	 * The list page (type 2) of mContentId: its children in the selected ordering (by default the
	 * project's), of the selected categories. Ordered by own location, the children come nearest
	 * first, those without coordinates last.
	 */
	public PageBase loadListPage() {
		if (contentOrderingId == 0)
			contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);

		ContentToContentDAO dao = ContentToContentDAO.getInstance(ApplicationContext.getAppContext());
		ArrayList<Content> children;
		if (contentOrderingId == OWN_LOCATION_ORDERING_ID && HCMyLocation.myLocation != null) {
			children = dao.getChildrenOrderedAndSelected(mContentId, mLang, MyApplicationContext.getDefaultOrdering(mLang), selectedCategoryIds);
			final HashMap<Integer, Float> distances = new HashMap<Integer, Float>();
			for (Content child : children) {
				GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(child.getId(), mLang);
				float distance = Float.MAX_VALUE;
				if (coords != null) {
					Location location = new Location("");
					location.setLatitude(coords.getGpsLat());
					location.setLongitude(coords.getGpsLng());
					distance = HCMyLocation.myLocation.distanceTo(location);
				}
				distances.put(child.getId(), distance);
			}
			Collections.sort(children, new Comparator<Content>() {
				@Override
				public int compare(Content lhs, Content rhs) {
					return distances.get(lhs.getId()).compareTo(distances.get(rhs.getId()));
				}
			});
		} else {
			children = dao.getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
		}
		return new CPList(mContentId, mLang, children);
	}

	/**
	 * The page's place on the map: the supplier of the page when it has one; on a place page (a page
	 * with its own coordinates) the supplier of the page's id, as showOnMapHandler takes it; else
	 * every supplier.
	 */
	public void contentPageMapHandler() {
		Intent intent = new Intent(this, MyLeafletMapActivity.class);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (mProviderId != 0) {
			ids.add(mProviderId);
			intent.putExtra("single", true);
		} else if (GpsCoordinatesDAO.getInstance(this).selectByContentId(mContentId, mLang) != null) {
			ids.add(mContentId);
			intent.putExtra("single", true);
		} else {
			for (Supplier supplier : SupplierDAO.getInstance(this).selectAll()) {
				ids.add(supplier.getId());
			}
		}
		intent.putExtra("ids", ids);
		intent.putExtra("proj", mContent != null ? mContent.getProjectId() : ApplicationContext.getDefaultProject());
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	/**
	 * Opens the first page of the language as the only page of the task.
	 */
	public void backToFirstPage() {
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", ApplicationContext.getFirstPageId(mLang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra("lang", mLang);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}

	/**
	 * Opens a native screen by its key: "search_page" is the search page.
	 */
	public void createWithNative(String e) {
		if (e.equalsIgnoreCase("search_page")) {
			Intent intent = new Intent(this, SearchPageActivity.class);
			intent.putExtra("lang", mLang);
			startActivity(intent);
		} else {
			LOG.d(TAG, "createWithNative: no native screen " + e);
		}
	}

	/**
	 * JavaScript on; the font size chosen in the settings as the text zoom (percent). The pages
	 * use the project's files, which are local files.
	 */
	public void initWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setTextZoom(MyPreferences.getFontSize(this));
	}

	/**
	 * A boolean extra of the intent, or the default when it has none.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return getIntent().getBooleanExtra(name, defaultValue);
	}

	/**
	 * The menu of the page, which MyContentViewActivity builds once the page is in.
	 */
	public MyMenuHelper getMenuHelper() {
		return ((MyContentViewActivity) this).menuHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings changed the font size or updated the content.
		if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
			initWebSettings(appView.getSettings());
			refreshContent();
		}
	}

	// The page itself and the handlers of its links, which MyContentViewActivity gives.

	public abstract void init();

	public abstract void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient);

	protected abstract void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;

	public abstract void myPostExecute();

	public abstract void loadJavaScript();

	public abstract PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;

	public abstract PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException;

	public abstract boolean checkIfListItemsHasGpsCoordinates(int parentId, String lang);

	public abstract boolean hasOrderingMenuItem();

	public abstract void shareIt();

	public abstract void createWithSupplierContent(int providerId);

	public abstract void createWithPackContent(int packId);

	public abstract void createWithLinkOrderType(int selectedOrderType);

	public abstract void createWithMap(int placeOrderSelectedId);

	public abstract void listPageMapHandler();

	public abstract void createWithLeafletMap(ArrayList<Integer> categoryIds);

	public abstract void showOnMapHandler(Content content);

	public abstract void showOnListPage(int contentId);

	public abstract void categoryHandler();

	public abstract void createWithRSS();

	public abstract void handleRss();

	public abstract void loadRssFeed(int rss_feed_id, String lang);

	public abstract void confirmExitHandler();
}
