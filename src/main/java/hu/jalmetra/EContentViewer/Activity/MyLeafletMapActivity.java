/*
 * Shows supplier locations as markers on a Leaflet map page loaded from the app's assets into a
 * WebView, and the page reads the marker data back through a JavaScript bridge named "Android".
 * onCreate reads the language, project and supplier ids from the intent, loads the suppliers and
 * categories, and builds a table from category to icon path. myReload then filters the suppliers
 * into points by the selected categories and loads the page. The bridge methods all index into the
 * shared points list, so indices from the page are valid only below getSize for the current
 * reload. Choosing categories, either from the options menu dialog or from a result with request
 * code 1005, replaces mSelectedCategories and triggers a reload.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.adapter.HCGMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.EContentViewer.model.Supplier;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MyLeafletMapActivity extends Activity {

	private static final String TAG = "MyLeafletMapActivity";

	/**
	 * The only WebView; webViewSetter configures it once in onCreate, and myReload later swaps its
	 * WebViewClient.
	 */
	WebView webView;

	String mLang;
	int mProjectId;
	private List<Integer> categoryIds = new ArrayList<Integer>();
	/**
	 * Supplier ids from the intent's "ids" extra; SupplierDAO turns them into suppliers, which are
	 * the source of every point.
	 */
	private List<Integer> ids = new ArrayList<Integer>();

	/**
	 * Markers of the current map, rebuilt in place by selectPoints; a marker's position in this
	 * list is the index the page passes to every bridge method.
	 */
	ArrayList<GpsCoordinates> points;

	/**
	 * getIconUrl reads the second value of the entry for a point's category as the icon file name.
	 */
	private Map<Integer, Pair<Integer, Integer>> iconMap;

	private List<Supplier> suppliers;

	/**
	 * Category id to icon path, or DEFAULT_MARKER_URL when no path is found; filled in onCreate
	 * and handed to the category settings adapter.
	 */
	protected Hashtable<Integer, String> categoryIconPaths;

	/**
	 * An empty list means every category is shown; it is replaced whole by the adapter's checked
	 * list or by a 1005 result.
	 */
	protected ArrayList<Integer> mSelectedCategories;

	private List<DiscountCategory> allCategories;
	
	/**
	 * A second, separate selectAll result; this is the list the settings adapter shows, while
	 * allCategories only drives the icon lookup.
	 */
	private List<DiscountCategory> my_categories;

	/**
	 * Created on the first category dialog and reused afterwards, so checked state carries over
	 * between dialogs.
	 */
	private HCGMapsSettingsAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.leaflet_map_layout);

		points = new ArrayList<GpsCoordinates>();
		categoryIconPaths = new Hashtable<Integer, String>();
		mSelectedCategories = new ArrayList<Integer>();

		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		// Runs before myReload so the "Android" bridge is registered before the page's scripts can
		// call it.
		webViewSetter();

		// The intent must carry extras with "lang", "proj" and "ids"; getExtras would return null
		// otherwise and this line would fail.
		mLang = getIntent().getExtras().getString("lang");
		mProjectId = getIntent().getExtras().getInt("proj");

		ids = getIntent().getExtras().getIntegerArrayList("ids");
		suppliers = SupplierDAO.getInstance(this).select(ids);

		iconMap = MyApplicationContext.getCategoryIcons();
		
		allCategories = DiscountCategoryDAO.getInstance(this).selectAll();
		my_categories = DiscountCategoryDAO.getInstance(this).selectAll();
		for (int i = 0; i < allCategories.size(); i++) {
			int categoryId = allCategories.get(i).getId();
			// Category 0 always gets the default marker without a file lookup.
			if (categoryId == 0) {
				categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
			} else {
				// The icon path is looked up per language, so the same category can use a
				// different file in another language.
				String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryId(categoryId, mLang);
	
				if (!Toolkit.isNullOrEmpty(path)) {
					categoryIconPaths.put(categoryId, path);
				} else {
					categoryIconPaths.put(categoryId, DEFAULT_MARKER_URL);
				}
			}
		}

		myReload();
	}

	void webViewSetter() {
		// Passing true also clears disk-cached files, so the asset page and its icons are read
		// fresh.
		webView.clearCache(true);
		WebSettings webSettings;
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach MyJavaScriptInterface as the global object Android, for example
		// Android.getSize().
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		/** Set webview supports HTML5 Local DB */
		webSettings.setDatabaseEnabled(true);

		/** Set application can use localStorage & DOM storage */
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);

		GeoWebViewClient webViewClient = new GeoWebViewClient();
		webView.setWebViewClient(webViewClient);

		GeoWebChromeClient webChromeClient = new GeoWebChromeClient();
		webView.setWebChromeClient(webChromeClient);

		webView.getSettings().setSupportZoom(true);
	}

	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants geolocation to every origin that asks; false means the grant is not
			// remembered, so each request is answered again here.
			callback.invoke(origin, true, false);
		}
	}

	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every navigation inside this WebView instead of handing the URL to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * Rebuilds points from the suppliers of the selected categories (all of them when none is
	 * selected), in the order of suppliers.
	 */
	public void selectPoints() {
		points.clear();

		GpsCoordinates gps;
		for (Supplier supplier : suppliers) {
			// Example: with selection [3], a supplier in category 5 is skipped and one in category
			// 3 is kept; with an empty selection nothing is skipped.
			if (!mSelectedCategories.isEmpty() && !mSelectedCategories.contains(supplier.getCategoryId()))
				continue;
			gps = new GpsCoordinates();
			gps.setGpsLat(supplier.getLatitude());
			gps.setGpsLng(supplier.getLongitude());
			gps.setTitle(supplier.getName());
			gps.setDescription(supplier.getDescription());
			gps.setContentId(supplier.getId());
			gps.setGpsCategoryId(supplier.getCategoryId());
			// The note is "city, address", and the page gets it from getDescAt.
			gps.setNote(supplier.getCity() + ", " + supplier.getAddress());
			points.add(gps);
		}
	}

	public class MyJavaScriptInterface {

		private final String JS_TAG = "LeafletJavaScript";

		/**
		 * Last choice in the marker dialog, 0 for show and 1 for route planner; it lives in the
		 * single bridge instance, so the next dialog preselects it.
		 */
		int selected_index;

		MyJavaScriptInterface() {
			selected_index = 0;
		}

		@JavascriptInterface
		public int getSize() {
			return points.size();
		}

		@JavascriptInterface
		public double getLatAt(int index) {
			return points.get(index).getGpsLat();
		}

		@JavascriptInterface
		public double getLongAt(int index) {
			return points.get(index).getGpsLng();
		}

		@JavascriptInterface
		public int hasNextPage(int index) {
			// Content id 0 means the point has no page to open, which the page learns as 0; any
			// other id gives 1.
			return points.get(index).getContentId() == 0 ? 0 : 1;
		}

		@JavascriptInterface
		public String getInfoButtonPath() {
			return getString(R.string.btn_show);
		}

		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);
		}

		@JavascriptInterface
		public void showDialogAt(final int index) {
			// Bridge calls arrive off the UI thread, where no dialog can be made.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = new Dialog(MyLeafletMapActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_singlechoice);
					TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
					title.setText(points.get(index).getTitle());
					RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);

					Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
					ok_button.setText(R.string.btn_ok);

					RadioButton rb = new RadioButton(MyLeafletMapActivity.this);
					rb.setId(0);
					rb.setText(R.string.btn_show);
					rb.setTextColor(Color.BLACK);
					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selected_index = 0;
						}
					});
					RadioButton rb2 = new RadioButton(MyLeafletMapActivity.this);
					rb2.setId(1);
					rb2.setText(R.string.btn_routeplanner);
					rb2.setTextColor(Color.BLACK);
					rb2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selected_index = 1;
						}
					});

					radio_group.addView(rb);
					radio_group.addView(rb2);

					((RadioButton) radio_group.getChildAt(selected_index)).setChecked(true);

					ok_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selected_index == 0) {
								// Runs on the UI thread here, while the same method called from
								// the page runs on the bridge thread.
								getContentId(index);
							} else {
								showOnRoutePlanner(index);
							}
							dialog.dismiss();
						}
					});

					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.show();
				}
			});
		}

		@JavascriptInterface
		public void showOnRoutePlanner(int index) {
			Log.d("MyItemizedOverlay", "open on google maps");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			GpsCoordinates coord = points.get(index);
			// daddr sets only the destination, so the maps app routes from its own current
			// location; NEW_TASK is needed because the start uses the application context, not
			// this activity.
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}

		@JavascriptInterface
		public void getContentId(int index) {
			// Follows next-page ids until it reaches content of type 1, then opens that page. It
			// does nothing when the point's content, or a next page's, is not found.
			Content content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(index).getContentId(), mLang);

			if (content != null) {
				// Go to it's first page
				while (content.getType() != 1) {
					// Get first child
					int contentId = ContentDAO.getInstance(MyLeafletMapActivity.this)
							.selectNextPageIdByContentId(content.getId(), mLang);
					// The loop ends only at content of type 1; each step moves to the page after
					// the current content.
					content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(contentId, mLang);
					if (content == null)
						return;
				}

				openContent(content.getId());
			}
		}

		@JavascriptInterface
		public void getUrlAt(int index) {
			Content content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(index).getContentId(), mLang);

			if (content != null) {
				// Go to it's first page
				while (content.getType() != 1) {
					// Get first child
					int contentId = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(content.getId(),
							mLang);

					// Id 0 is treated as no next page, so no lookup is made for it.
					if (contentId != 0) {
						content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(contentId, mLang);
					}
					// Does nothing when there is no next page or its content is not found.
					if (contentId == 0 || content == null)
						return;
				}

				openContent(content.getId());
			}
		}

		@JavascriptInterface
		public void openContent(int contentId) {
			// The target activity class comes from ApplicationContext, and ContentID with PageType
			// ptContent tells it which page to show.
			Intent oIntent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
			oIntent.putExtra("ContentID", contentId);
			oIntent.putExtra("PageType", Enums.PageType.ptContent);
			MyLeafletMapActivity.this.startActivity(oIntent);
		}

		@JavascriptInterface
		public String getTitleAt(int i) {
			return points.get(i).getTitle();
		}

		@JavascriptInterface
		public String getDescAt(int i) {
			return points.get(i).getNote();
		}

		@JavascriptInterface
		public String getIconUrl(int i) {
			int categoryId = points.get(i).getGpsCategoryId();
			// Example: a point in category 7 whose icon entry has second value 12 gives appPath +
			// "/93/files/12.png"; iconMap must hold an entry for every category a point can have.
			String iconUrl = Integer.toString(iconMap.get(categoryId).second);

			return ApplicationContext.getAppPath() + "/93/files/" + iconUrl + ".png";
		}

		@JavascriptInterface
		public int getIconWidth() {
			// Icon size and font size come from the activity's fields, 40, 40 and 2, so the page
			// sizes markers from native values.
			return iconWidth;
		}

		@JavascriptInterface
		public int getIconHeight() {
			return iconHeight;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getShowString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		}

		@JavascriptInterface
		public String getRouteString() {
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		}

		@JavascriptInterface
		public int isOnline() {
			// Constant replies to the page: online is always 1, route always 0, and the GPX string
			// below is always empty.
			return 1;
		}

		@JavascriptInterface
		public int isRoute() {
			return 0;
		}

		@JavascriptInterface
		public String getGpxContent() {
			return "";
		}

		@JavascriptInterface
		public void openPage(int index) {
			Log.d(TAG, "openPage " + index);
			Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
			// The supplier page's content id depends on the language; the chosen supplier is
			// passed separately as ProviderId.
			intent.putExtra("ContentID", MyApplicationContext.getSupplierPage(mLang));
			intent.putExtra("PageType", Enums.PageType.ptContent);
			// A point's content id is its supplier's id.
			intent.putExtra("ProviderId", points.get(index).getContentId());
			startActivity(intent);
		}

		@JavascriptInterface
		public void planRoute(final int index) {
			Log.d(TAG, "planRoute " + index);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			GpsCoordinates coord = points.get(index);
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}
	}

	public static class MapType {
		public static final int CATEGORIES = 1;
		public static final int LIST = 2;
		public static final int CONTENTPAGE = 3;
		public static final int GPS_COORDINATE = 4;
		public static final int PROVIDER = 5;
		public static final int PROVIDER_LIST = 6;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.leafletmapmenu, menu);
		// Inflates the map menu, whose category item is handled in onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.map_categories_menuitem:
			categoryHandler();
			break;
		}

		// Returns true for every item, including ones not matched above.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1005 is handled here; its extras carry the new selection under
		// "selected_categories", and a result without extras leaves the map as it is.
		if (requestCode == 1005) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				mSelectedCategories = extras.getIntegerArrayList("selected_categories");
				myReload();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		};
	}

	/**
	 * A bare file name that the adapter and the page resolve; it is used whenever a category has
	 * no icon of its own.
	 */
	private static final String DEFAULT_MARKER_URL = "jelolo2.png";

	/**
	 * Read by the page through getIconWidth, getIconHeight and getFontSize.
	 */
	int iconWidth = 40;
	int iconHeight = 40;
	int fontSize = 2;

	/**
	 * Refills points from suppliers and reloads the map page. When there are no points, the
	 * current page is left as it is and the spinner hidden.
	 */
	public void myReload() {
		// All work runs inside the runnable passed to doWithNetOnly, and UI changes are posted
		// with runOnUiThread because this code does not assume it runs on the UI thread.
		ApplicationContext.doWithNetOnly(this, new Runnable() {

			@Override
			public void run() {
				showSpinner();

				// Rebuilds points before loading, so the page sees the new selection when it calls
				// getSize.
				selectPoints();

				if (points.isEmpty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideSpinner();
						}

					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webView.loadUrl("file:///android_asset/leaflet_map.html");
							// Replaces the GeoWebViewClient from webViewSetter with a client that
							// hides the spinner when a page finishes; it is set in the same
							// UI-thread task as loadUrl, before any load callback can run.
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
									hideSpinner();
								}
							});
						}

					});
				}
			}
		});
	}

	/**
	 * Created on first use and then reused, so repeated reloads show the same dialog.
	 */
	private ProgressDialog pd;

	private void showSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd == null) {
					pd = new ProgressDialog(MyLeafletMapActivity.this, R.style.MyTheme);
				}

				pd.show();
			}
		});
	}

	private void hideSpinner() {
		// Does not post to the UI thread itself; both callers already run there, one in a
		// runOnUiThread task and one in onPageFinished.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only delegates; no map state is restored, so onCreate rebuilds everything from the
		// intent.
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void showNoInternetDialog() {
		// Not cancelable, so the user must press one of the buttons; the positive button opens the
		// Wi-Fi settings.
		AlertDialog d = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.msg_internet_need)
				.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						d.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create();
		d.show();
	}

	public void categoryHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_listview);
		// Title
		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(getResources().getString(R.string.btn_category));
		// List View
		ListView list_view = (ListView) dialog.findViewById(R.id.list_view);

		if (myAdapter == null) {
			// Receives the selection as it stands at the first opening; later openings reuse this
			// adapter and its checked state.
			myAdapter = new HCGMapsSettingsAdapter(this, categoryIconPaths, my_categories, null, mSelectedCategories);
		}
		list_view.setAdapter(myAdapter);

		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection becomes the adapter's checked list, and the reload then filters
				// the points by it and reloads the page.
				mSelectedCategories = myAdapter.getCheckedCategories();
				myAdapter.notifyDataSetChanged();
				myReload();
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}
}
