/*
 * Shows a database-backed content page inside a Cordova web view and handles the native actions
 * that page triggers: sharing a supplier, opening supplier, pack, list, map, search and RSS
 * screens, ordering by distance, choosing categories, and confirming exit. init builds and
 * attaches the web view. loadContentData picks the page builder from mContent's type code.
 * myPostExecute then moves the web view into the header layout and creates the menu helper. The
 * list builders share contentOrderingId, selectedCategoryIds, resultListItemIds, selectedDistance
 * and contentPageLocation. When location permission is missing, the pending action is parked in
 * locationRunnable and resumed from onRequestPermissionsResult.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Adapters.MultiChoiceAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.HCMyLocation;
import hu.jalmetra.EContentViewer.MLCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyMenuHelper;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCardTypeList;
import hu.jalmetra.EContentViewer.Pages.CPDiscountPackList;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPSalesOutletList;
import hu.jalmetra.EContentViewer.Pages.CPSupplierList;
import hu.jalmetra.EContentViewer.Pages.CPSupplierPage;
import hu.jalmetra.EContentViewer.Pages.MyCPDynamicList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DealerDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCardDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountPackDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyGpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.dialog.HCBaseDialog;
import hu.jalmetra.EContentViewer.dialog.SpinnerDialog;
import hu.jalmetra.EContentViewer.model.DiscountCard;
import hu.jalmetra.EContentViewer.model.Supplier;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyContentViewActivity extends ContentViewActivity{
	public static final String TAG = "MyContentViewActivity";
	WebView fejlec_webView;
	boolean isMenuVisible;
	/**
	 * Refreshed from the default display's width in onCreate and onConfigurationChanged.
	 */
	int deviceWidth;
	int selectedSearchType;
	
	/**
	 * Null until myPostExecute runs with a non-null mContent. onBackPressed and the web view key
	 * handlers check for null before reading isMenuOpen.
	 */
	MyMenuHelper menuHelper;

	/**
	 * List items keyed by the ordering id they were loaded with. loadContentData fills it for type
	 * 2 and 22 pages, and listPageMapHandler reads it back, falling back to the language's default
	 * ordering key.
	 */
	Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
	Hashtable<Integer, ArrayList<Integer>> orderedProviderListItems = new Hashtable<Integer, ArrayList<Integer>>();

	/**
	 * The same list object as resultListItemIds once loadProviderListPage has run, so reordering
	 * one reorders the other. listPageMapHandler and loadJavaScript read it.
	 */
	List<Integer> finalProviderList;
	List<Integer> finalSalesOutletList;
	
	public static final int ST_KEDV_ELF_TIP = 1;
	public static final int ST_ELF_NEV = 2;
	public static final int ST_TELEP = 3;
	public static final int ST_MEGYE = 4;
	public static final int ST_REGIO = 5;

	/**
	 * Ordering id for "distance from the content page location". selectDistanceDialog sends it as
	 * content_ordering_id, and loadDynamicListPage treats it like OWN_LOCATION_ORDERING_ID, except
	 * that items beyond selectedDistance are dropped.
	 */
	public static final int PLACE_ORDERING_ID = 12345678;
	
	/**
	 * Request code sent by requestLocationPermission and matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION_LOCATION = 231;
	/**
	 * Holds the one action waiting for location permission. Each new request overwrites it, so
	 * only the latest pending action runs after the grant.
	 */
	private Runnable locationRunnable;

	public static final int MENU_MAIN = 1;
	public static final int MENU_LIST = 2;
	public static final int MENU_CONTENT = 3;

	/**
	 * Returning false from both menu callbacks keeps the system options menu from being displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public void init(){
		Log.d(TAG, ">>>> init() called");
		// The subclass overrides both key callbacks to return false for every key. The view
		// therefore never consumes Back or Menu, and the activity's own key handling, including
		// onBackPressed, still applies.
		MyWebView webView = new MyWebView(this){

			@Override
			public WebChromeClient getWebChromeClient() {
				return super.getWebChromeClient();
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && menuHelper!=null && menuHelper.isMenuOpen || keyCode == KeyEvent.KEYCODE_MENU){

				}// END IF ~ if(keyCode == KeyEvent.KEYCODE_BACK && menuHelper!=null && menuHelper.isMenuOpen || keyCode == KeyEvent.KEYCODE_MENU)

				return false;
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if( (keyCode == KeyEvent.KEYCODE_BACK) && menuHelper!=null && menuHelper.isMenuOpen || keyCode == KeyEvent.KEYCODE_MENU)
				{

				}// END IF ~ if( (keyCode == KeyEvent.KEYCODE_BACK) && menuHelper!=null && menuHelper.isMenuOpen || keyCode == KeyEvent.KEYCODE_MENU)

				return false;
			}
		};
		
		webView.setFirstPage(mFirstPage);
		webView.bindButton(false);

		// The settings are configured by the inherited initWebSettings before the view is handed
		// to the two-step Cordova init below.
		WebSettings settings = webView.getSettings();

		this.initWebSettings(settings);

		// Passes the view on together with the app's own web view client and a Chrome client, both
		// bound to this view.
		init(webView, new MLCordovaWebViewClient(this,webView), new CordovaChromeClient(this, webView));
	}
	
	@SuppressLint("NewApi")
	@Override
	public void init(final CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");

		// The clients are wired to the view and the view to the clients, so each side can reach
		// the other before any page loads.
		appView = webView;
		appView.setId(100);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		webViewClient.setWebView(appView);
		webChromeClient.setWebView(appView);

		appView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

		if (getBooleanProperty("DisallowOverscroll", false))
		{
			// setOverScrollMode exists from API level 9, so the version check keeps older devices
			// from calling it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}

		appView.setVisibility(View.INVISIBLE);
		// The view first lives in root; myPostExecute later detaches it from root and puts it in
		// the header layout.
		root.addView(appView);
		setContentView(root);
		cancelLoadUrl = false;


	}
	@Override
	public void myPostExecute() {
		// Locks portrait and swaps in the header layout, so the root set as content view during
		// init is replaced here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.header);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout);
		try{
			// A view can have only one parent, so it must leave root before addView. Any failure
			// is printed and the layout is left as it ended up.
			root.removeView(appView);
			linearLayout.addView( appView);
		}catch(Exception e){e.printStackTrace();}

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		// Menu type comes from the content type: 31 gets a back menu and 30 the content-page menu.
		// Any other type gets the main-page menu only on the language's first page, else a back
		// menu. With no mContent, no helper is created.
		if(mContent!=null){
			if(mContent.getType()==31){

				menuHelper = new MyMenuHelper(this,MyMenuHelper.MenuType.ML_BACK,baseLayout,mLang);
			}else if(mContent.getType()==30){

				menuHelper = new MyMenuHelper(this,MyMenuHelper.MenuType.ML_CONTENTPAGE,baseLayout,mLang);
			}else{
				if(mContentId == ApplicationContext.getFirstPageId(mLang)){

					menuHelper = new MyMenuHelper(this,MyMenuHelper.MenuType.ML_MAINPAGE,baseLayout,mLang);
				}else{

					menuHelper = new MyMenuHelper(this,MyMenuHelper.MenuType.ML_BACK,baseLayout,mLang);
				}// END ELSE ~ if(mContentId == ApplicationContext.getFirstPageId(mLang))
			}// END ELSE ~ if(mContent.getType()==30)
		}// END IF ~ if(mContent!=null)

		if(MyPreferences.getPushChannels(this)==null){
			if(Conn.isOnline() != 0){
			}
		}

	}//END METHOD ~ myPostExecute()

	//METÓDUSOK

	@Override
	public void shareIt() {

		// Builds the share text from the supplier of mProviderId. Postcode P, city C and address A
		// give "P C, A" on the line after the name. A null postcode drops the prefix, and a null
		// or empty address drops ", A".
		Supplier supplier = SupplierDAO.getInstance(this).selectById(mProviderId);
		String title = supplier.getName();

		String content = supplier.getCity();
		if(supplier.getAddress()!=null && supplier.getAddress().length()>0)
			content += ", "+supplier.getAddress();

		String postCode = supplier.getPostcode();
		postCode = (postCode==null) ? "" : postCode +" ";
		content = postCode + content;

		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT,title + "\n"+content);
		share.setType("text/plain");
		// The chooser is given an empty title.
		startActivity(Intent.createChooser(share, ""));

	}// END METHOD ~ shareIt()

	@Override
	public void createWithNative(String e) {

		// The page's "search_page_native" request, compared ignoring case, opens SearchActivity
		// with the current language. Every other request goes to the parent class.
		if(e.equalsIgnoreCase("search_page_native")){
			searchPageHandler();
		}else
			super.createWithNative(e);

	}

	@Override
	public void createWithSupplierContent(int providerId) {
		Log.d(TAG, String.format(">>>>> createWithSupplierContent(%s)",providerId));
		// Opens a new instance of this activity on the language's supplier page, carrying the
		// supplier id in the ProviderId extra, rather than reloading this one.
		Intent intent = new Intent(this, MyContentViewActivity.class);
		int ContentID = MyApplicationContext.getSupplierPage(mLang);

		intent.putExtra("ContentID",ContentID);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra("ProviderId", providerId);
		startActivity(intent);

	}// END METHOD ~ createWithSupplierContent(int providerId)

	@Override
	public void createWithPackContent(int packId) {
		Log.d(TAG, String.format(">>>>> createWithPackContent(%s)",packId));
		// Same pattern as createWithSupplierContent, but targeting the language's card type list
		// page and passing the pack in the PackId extra.
		Intent intent = new Intent(this, MyContentViewActivity.class);
		int ContentID = 0;
		ContentID = MyApplicationContext.getCardTypeListPage(mLang);
		intent.putExtra("ContentID",ContentID);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra("PackId", packId);
		startActivity(intent);
	}

	private void searchPageHandler(){
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("lang", mLang);
		startActivity(intent);

	}

	@Override
	public boolean hasOrderingMenuItem(){
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The width is taken before the parent handles the change.
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    deviceWidth = getWindowManager().getDefaultDisplay().getWidth();

		//TARTOTT ÉPPEN ALAP KÁRTYATÍPUS INICIALIZÁLÁS
		if(MyApplicationContext.selectedCardId ==0){
			// A card id of 0 is treated as "no card chosen". It is set to the first card
			// DiscountCardDAO returns, and since the field is static, later activity instances
			// keep it.
			List<DiscountCard> allCards = DiscountCardDAO.getInstance(this).selectAll();
			MyApplicationContext.selectedCardId = allCards.get(0).getId();

		}
	}

	@Override
	public void createWithLinkOrderType(int selectedOrderType) {
		// -1: order by own location, -2: order by location within a selected range
		if(selectedOrderType==-1){
			// On the language's first page, own-location ordering goes through the distance
			// dialog, which centres on the device location there.
			if(mContentId==MyApplicationContext.getFirstPageId(mLang)){

				selectDistanceDialog();

			}else{
				// The ordering id is set before the permission check, so the refresh that runs
				// after a later grant already orders by own location.
				contentOrderingId = OWN_LOCATION_ORDERING_ID;
				if(hasLocationPermission()) {
					new HCMyLocation(this,new Runnable() {

						@Override
						public void run() {
							refreshContent();
						}
					});
				}else{
					// Without permission, the refresh is parked and runs only after the grant and
					// a fresh location fix.
					locationRunnable = new Runnable() {
						@Override
						public void run() {
							refreshContent();
						}
					};
					requestLocationPermission();
				}

			}// END ELSE ~ if(mContentId==MyApplicationContext.getFirstPageId(mLang))
		}else if(selectedOrderType==-2){
			selectDistanceDialog();
		}else{
			// Any other value is used directly as the ordering id for the next load.
			contentOrderingId = selectedOrderType;
			refreshContent();
		}// END ELSE ~ if(selectedOrderType==-2)
	}// END METHOD ~ createWithLinkOrderType(int selectedOrderType)

	private void selectDistanceDialog(){
		// setChecked on the first radio button does not fire its click listener, so the value is
		// preset to match the pre-checked 10 km option.
		selectedDistance = 10;
		final Dialog dialog = new Dialog(this);


		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_singlechoice);

		TextView title_tv = (TextView)dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.distance_question);

		final RadioGroup radio_group = (RadioGroup)dialog.findViewById(R.id.radio_group);

		final Button ok_button = (Button)dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		RadioButton rb_10 = new RadioButton(this);
		rb_10.setText("10 km");
		rb_10.setTextColor(Color.BLACK);
		// Each option writes its kilometre value into selectedDistance, which the OK handler reads
		// when it runs.
		rb_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDistance = 10;
			}
		});
		radio_group.addView(rb_10);


		RadioButton rb_20 = new RadioButton(this);
		rb_20.setText("20 km");
		rb_20.setTextColor(Color.BLACK);
		rb_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDistance = 20;
			}
		});
		radio_group.addView(rb_20);

		RadioButton rb_30 = new RadioButton(this);
		rb_30.setText("30 km");
		rb_30.setTextColor(Color.BLACK);
		rb_30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDistance = 30;
			}
		});
		radio_group.addView(rb_30);

		((RadioButton)radio_group.getChildAt(0)).setChecked(true);

		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// OK waits for a location fix and then runs the task below. Without permission,
				// the same task is parked in locationRunnable. If the permission is refused,
				// nothing runs and this dialog stays open, because only onPreExecute dismisses it.
				if(hasLocationPermission()) {
					new HCMyLocation(MyContentViewActivity.this, new Runnable() {
						@Override
						public void run() {
							new AsyncTask<Void, Void, Void>() {

								List<Integer> supplierIds;

								SpinnerDialog sd;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// A non-cancelable spinner covers the database work. The
									// choice dialog is closed at the same moment.
									sd = new SpinnerDialog(MyContentViewActivity.this);
									sd.setCancelable(false);
									sd.show();
									dialog.dismiss();
								}// END METHOD ~  onPreExecute()

								@Override
								protected Void doInBackground(Void... params) {
									contentPageLocation = new Location("");

									// The search centre is the device location on the language's
									// first page. On any other page it is the page's stored GPS
									// coordinates.
									if(mContentId==MyApplicationContext.getFirstPageId(mLang)){
										contentPageLocation.setLatitude(HCMyLocation.myLocation.getLatitude());
										contentPageLocation.setLongitude(HCMyLocation.myLocation.getLongitude());
									}else{
										GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(mContentId, mLang);
										contentPageLocation.setLatitude(coords.getGpsLat());
										contentPageLocation.setLongitude(coords.getGpsLng());
									}
									//EZ KELL A TÁVOLSÁGOS TARTOMÁNYOKHOZ A GPS KOORDINÁTÄK SZERINT
									supplierIds = SupplierDAO.getInstance(MyContentViewActivity.this).selectByDistance(selectedDistance, contentPageLocation.getLatitude(), contentPageLocation.getLongitude());

									return null;
								}// END METHOD ~ doInBackground(Void... params)

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									// Opens the supplier list page with the centre, the place
									// ordering, the radius and the matching ids. The receiving
									// list uses these to measure and limit distances.
									Intent intent = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());

									intent.putExtra("ContentID", MyApplicationContext.getSupplierListPageId(mLang));
									intent.putExtra("PageType", Enums.PageType.ptContent);
									intent.putExtra("qrcode_navigated", false);

									intent.putExtra("lat", contentPageLocation.getLatitude());
									intent.putExtra("lng", contentPageLocation.getLongitude());
									//keresésnek visszaadom a céghely ids-ét
									//lat lng-jét pedig, hogy ehhez ki tudjam számolni a címpontos távolságot

									intent.putExtra("content_ordering_id", PLACE_ORDERING_ID);
									intent.putExtra("selected_distance", selectedDistance);
									intent.putIntegerArrayListExtra("result_ids", (ArrayList<Integer>) supplierIds);
									MyContentViewActivity.this.startActivity(intent);

									// The spinner closes only after the next activity has been
									// started.
									sd.dismiss();
								}// END METHOD ~ onPostExecute(Void result)
							}.execute();
						}
					});
				}else{
					// Identical to the task above; it runs from onRequestPermissionsResult once
					// permission is granted and a location has been obtained.
					locationRunnable = new Runnable() {
						@Override
						public void run() {
							new AsyncTask<Void, Void, Void>() {

								List<Integer> supplierIds;

								SpinnerDialog sd;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									sd = new SpinnerDialog(MyContentViewActivity.this);
									sd.setCancelable(false);
									sd.show();
									dialog.dismiss();
								}// END METHOD ~  onPreExecute()

								@Override
								protected Void doInBackground(Void... params) {
									contentPageLocation = new Location("");

									if(mContentId==MyApplicationContext.getFirstPageId(mLang)){
										contentPageLocation.setLatitude(HCMyLocation.myLocation.getLatitude());
										contentPageLocation.setLongitude(HCMyLocation.myLocation.getLongitude());
									}else{
										GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(mContentId, mLang);
										contentPageLocation.setLatitude(coords.getGpsLat());
										contentPageLocation.setLongitude(coords.getGpsLng());
									}
									//EZ KELL A TÁVOLSÁGOS TARTOMÁNYOKHOZ A GPS KOORDINÁTÄK SZERINT
									supplierIds = SupplierDAO.getInstance(MyContentViewActivity.this).selectByDistance(selectedDistance, contentPageLocation.getLatitude(), contentPageLocation.getLongitude());

									return null;
								}// END METHOD ~ doInBackground(Void... params)

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									Intent intent = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());

									intent.putExtra("ContentID", MyApplicationContext.getSupplierListPageId(mLang));
									intent.putExtra("PageType", Enums.PageType.ptContent);
									intent.putExtra("qrcode_navigated", false);

									intent.putExtra("lat", contentPageLocation.getLatitude());
									intent.putExtra("lng", contentPageLocation.getLongitude());
									//keresésnek visszaadom a céghely ids-ét
									//lat lng-jét pedig, hogy ehhez ki tudjam számolni a címpontos távolságot

									intent.putExtra("content_ordering_id", PLACE_ORDERING_ID);
									intent.putExtra("selected_distance", selectedDistance);
									intent.putIntegerArrayListExtra("result_ids", (ArrayList<Integer>) supplierIds);
									MyContentViewActivity.this.startActivity(intent);

									sd.dismiss();
								}// END METHOD ~ onPostExecute(Void result)
							}.execute();
						}
					};
					requestLocationPermission();
				}

			}// END METHOD ~ onClick(View v)
		});

		// The dialog is widened to the screen width before it is shown.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}// END METHOD ~ selectDistanceDialog()

	@Override
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

		PageFactory pf = ApplicationContext.getPageFactory();
		// Content id 0 means no page was requested. The default project's start page is used, and
		// a project list page is built, even when no project is found and the id stays 0.
		if (mContentId == 0) {
			int projectID = ProjectDAO.getInstance(this).getDefaultProject();
			Project project = ProjectDAO.getInstance(this).selectByPriKey(projectID, mLang);
			if (project != null)
				mContentId = project.getStart_page();

			if (mContentId > 0) {
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
			}

			mPage = pf.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
			
		} else {
			if (mContentId > 0) {
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
				// When the content belongs to a project in another language, the activity adopts
				// that project's language for the rest of the load.
				if (mProject != null && mProject.getLang() != mLang) {
					mLang = mProject.getLang();
				}
			}// END IF ~ if(mContentId>0)
			if (mContent.getType() == 2 || mContent.getType() == 22) {
				// For list pages, the next-page ids are cached per content id in
				// ApplicationContext.parentNextPages the first time the page loads.
				// showOnMapHandler reads that cache.
				listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);

				if(ApplicationContext.parentNextPages.get(mContentId,null)==null){
					ArrayList<Integer> nextPageIds = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
					ApplicationContext.parentNextPages.append(mContentId, nextPageIds);
				}// END IF ~ if(ApplicationContext.parentNextPages.get(mContentId,null)==null)
			}// END IF ~ if(mContent.getType()==2 || mContent.getType()==22)

			if (mContent.getType() == 1) {
				// A content page with a provider id set leaves mPage as it was.
				if (mProviderId == 0) {
					mPage = loadContentPage();
				}// END IF ~ if(mProviderId==0)
			} else if (mContent.getType() == 31) {
				mPage = loadProviderListPage();
			} else if(mContent.getType() == 30){
				mPage = loadProviderPage();
			} else if(mContent.getType() == 33){
				mPage = loadCardTypeListPage();
			} else if(mContent.getType() == 37){
				mPage = loadDiscountPackageList();
			} else if(mContent.getType() == 35){
				mPage = loadSalesOutletListPage();
			} else {

				if (mContent.getType() == 22) {
					// Favourite pages ignore the list type. Last-seen pages are not built here, so
					// mPage keeps its previous value for them.
					if (mPageType == Enums.PageType.ptFavourite) {
						mPage = loadFavouritePage();
					} else if (mPageType != Enums.PageType.ptLastSeen) {
						mPage = loadDynamicListPage();
						// The key is read after loadDynamicListPage, which may have replaced an
						// ordering of 0 with the default, so the list is stored under the ordering
						// actually used.
						orderedListItems.put(contentOrderingId, ((MyCPDynamicList) mPage).listItems);
					}// END ELSE ~ if(mPageType==PageType.ptFavourite)
				}// END IF ~ if(mContent.getType()==22)
				else if (mContent.getType() == 2) {
					if (mPageType == Enums.PageType.ptFavourite) {
						mPage = loadFavouritePage();
					} else if (mPageType != Enums.PageType.ptLastSeen) {
						mPage = loadListPage();
						// The cast requires loadListPage to return a CPList.
						orderedListItems.put(contentOrderingId, ((CPList) mPage).children);
					}// END ELSE ~ if(mPageType==PageType.ptFavourite)
				} else {
					mPage = pf.createPage(mPageType, mContentId, mLang);
				}// END ELSE ~
			}
		}// END ELSE ~ if(mContentId==0)
	}// END METHOD ~ loadContentData()

	@Override
	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

		// Favourites are stored as supplier ids and shown as a supplier list with the current
		// ordering and the last known device location.
		List<Integer> supplierIds = MyPreferences.getFavouritePages(this);

		return new CPSupplierList(mContentId, mLang, supplierIds, contentOrderingId, HCMyLocation.myLocation);
	}

	private PageBase loadProviderPage(){
		// Renders the supplier of mProviderId for the card selected in onCreate or later.
		return new CPSupplierPage(mProviderId,MyApplicationContext.selectedCardId,mLang);
	}// END METHOD ~ loadProviderPage()

	private PageBase loadDiscountPackageList(){

		// Lists every discount pack id, with no filtering or ordering here.
		List<Integer> ids = DiscountPackDAO.getInstance(this).selectAllIds();
		return new CPDiscountPackList(mContentId,mLang,ids);

	}// END METHOD ~ loadDiscountPackageList()


	private PageBase loadCardTypeListPage(){
		// Lists every discount category id for the pack in mPackId.
		List<Integer> categoryIds = DiscountCategoryDAO.getInstance(this).selectAllId();
		return new CPCardTypeList(mContentId,mLang,mPackId,categoryIds);
	}// END METHOD ~ loadCardTypeListPage()

	@Override
	public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

		// orderedList holds items in display order before category filtering; selectedList holds
		// those that survive it.
		ArrayList<Content> orderedList = new ArrayList<Content>();
		ArrayList<Content> selectedList = new ArrayList<Content>();
		// Each load starts from the ids the page was opened with, not from those shown last.
		resultListItemIds = getIntent().getIntegerArrayListExtra("result_ids");

		// With no categories chosen yet, the language's configured category set applies.
		if (selectedCategoryIds == null) {
			selectedCategoryIds = MyApplicationContext.getCategories(mLang);
		}// END IF ~ if(selectedCategoryIds==null)

		// An ordering of 0 means unset and takes the language's default.
		if (contentOrderingId == 0)
			contentOrderingId = MyApplicationContext.getDefaultOrdering(mLang);
		
		// OWN_LOCATION_ORDERING_ID: ordering by own location, PLACE_ORDERING_ID: ordering by distance from the content page location
		if (contentOrderingId != OWN_LOCATION_ORDERING_ID && contentOrderingId != PLACE_ORDERING_ID){
			// Non-distance orderings: with result ids, those contents are ordered within the
			// dynamic list page and then kept only if they are in a selected category, so the
			// ordering survives the filter. Without result ids, the DAO orders and filters in one
			// query.
			if (resultListItemIds != null) {
				Log.d(TAG, "result list items: " + resultListItemIds);
				orderedList = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(MyApplicationContext.getDynamicListPageId(mLang), mLang, contentOrderingId, resultListItemIds);
				ArrayList<Integer> contentIdsInCategories = ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectContentIdsByCategories(selectedCategoryIds);
				selectedList = new ArrayList<Content>();
				for (int i = 0; i < orderedList.size(); i++) {
					if (contentIdsInCategories.contains(orderedList.get(i).getId())) {
						selectedList.add(orderedList.get(i));
					}
				}// END FOR ~ for(int i=0;i<orderedList.size();i++)
			} else {
				selectedList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(MyApplicationContext.getDynamicListPageId(mLang), mLang, contentOrderingId, selectedCategoryIds);
			}// END IF ~ if(resultListItemIds!=null)
		} else {
			ArrayList<Integer> contentIds = new ArrayList<Integer>();
			// Keyed by distance in metres, so iterating it yields content ids nearest first. An
			// item at exactly the same distance as an earlier one is keyed just above it, so each
			// keeps its own entry.
			TreeMap<Float, Integer> distanceList = new TreeMap<Float, Integer>();
			// Coordinates come from every item of the dynamic list page, or only from the result
			// ids when there are some.
			ArrayList<GpsCoordinates> coordsList = new ArrayList<GpsCoordinates>();
			if (resultListItemIds == null) {
				coordsList = MyGpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectDynamicListCoords(MyApplicationContext.getDynamicListPageId(mLang), mLang);
			} else
				coordsList = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(resultListItemIds, mLang);

			for (int i = 0; i < coordsList.size(); i++) {
				GpsCoordinates coords = coordsList.get(i);
				if (coords != null) {
					Location location = new Location("");
					location.setLatitude(coords.getGpsLat());
					location.setLongitude(coords.getGpsLng());
					float distance = 0;
					// Own-location ordering measures from the device fix. Place ordering measures
					// from contentPageLocation, which selectDistanceDialog or the inherited setup
					// supplies.
					if (contentOrderingId == OWN_LOCATION_ORDERING_ID) {
						distance = HCMyLocation.myLocation.distanceTo(location);
					} else {
						distance = contentPageLocation.distanceTo(location);
					}// END ELSE ~ if(contentOrderingId == OWN_LOCATION_ORDERING_ID)

					// Place ordering drops items beyond the radius. With selectedDistance 20, the
					// limit is 20000 m, so an item at 20000.0 m stays and one at 20000.5 m is
					// dropped. Own-location ordering keeps every item.
					if (contentOrderingId == OWN_LOCATION_ORDERING_ID || selectedDistance * 1000 >= distance) {
						while (distanceList.containsKey(distance))
							distance = Math.nextUp(distance);
						distanceList.put(distance, coords.getContentId());
					}// END IF ~ if(contentOrderingId == OWN_LOCATION_ORDERING_ID || selectedDistance*1000 >= distance)
				}// END IF ~ if(coords!=null)
			}// END FOR ~ for(int i=0;i<coordsList.size();i++)

			Iterator<Integer> iterator = distanceList.values().iterator();
			while (iterator.hasNext()) {
				contentIds.add(iterator.next());
			}// END WHILE ~ while(iterator.hasNext())

			// The contents are loaded by id and then matched back in ascending distance order, so
			// orderedList is nearest first.
			ArrayList<Content> contentList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(contentIds, mLang);
			for (Map.Entry<Float, Integer> entry : distanceList.entrySet()) {
				Integer value = entry.getValue();
				Float distance = entry.getKey();
				for (Content ct : contentList) {
					if (value.intValue() == ct.getId()) {
						// Fills the distance placeholder: 1530.4 m gives "1.5 km", and 850.9 m
						// gives "850 m" because the cast truncates. String.format uses the
						// device's default locale, so the decimal separator can be a comma.
						String dist = ct.getContent_start().replace("@DISTANCE@", (distance / 1000) >= 1 ? String.format("%.1f", distance / 1000) + " km" : (int) distance.floatValue() + " m");
						ct.setContent_start(dist);
						// Renaming "distance_hide" to "distance" in the markup makes the distance
						// visible.
						String show = ct.getContent_start().replace("distance_hide", "distance");
						ct.setContent_start(show);
						orderedList.add(ct);
						break;
					}// END IF ~ if(value==ct.getId())
				}// END FOR ~ for(Content ct:contentList)
			}// END FOR ~ for(Map.Entry<Float, Integer> entry:distanceList.entrySet())

			// Category filtering runs after sorting, so the kept items stay nearest first.
			ArrayList<Integer> contentIdsInCategories = ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectContentIdsByCategories(selectedCategoryIds);

			for (int i = 0; i < orderedList.size(); i++) {
				if (contentIdsInCategories.contains(orderedList.get(i).getId())) {
					selectedList.add(orderedList.get(i));
				}// END IF ~ if(contentIdsInCategories.contains(orderedList.get(i)))
			}// END FOR ~ for(int i=0;i<orderedList.size();i++)
		}// END ELSE ~ if(contentOrderingId != OWN_LOCATION_ORDERING_ID && contentOrderingId != PLACE_ORDERING_ID)

		// resultListItemIds is replaced by the ids actually shown after category filtering, which
		// the map and list navigation hand on; the next load starts again from the page's extra.
		resultListItemIds = new ArrayList<Integer>();

		// Records the displayed ids in display order.
		for (int i = 0; i < selectedList.size(); i++) {
			resultListItemIds.add(selectedList.get(i).getId());
		}// END FOR ~ for(int i=0;i<selectedList.size();i++)

		PageBase pageBase = new MyCPDynamicList(mContentId, mLang, selectedList);
		// The script asks LIST.collectItems for more items when the page is scrolled to the
		// bottom. i starts at 10 and grows by one for each item insert appends to the ul, so each
		// request passes the count reached so far.
		pageBase.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" + "$(window).scroll(function(){\t\t\n" + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" + "\t\t\tLIST.collectItems(i);\n" + "\t\t\tconsole.log('*** '+i);\n" + "\t\t}});\n" + "function insert(html){\t\n" + "\t\t$('ul').append(html);\t\n" + "\t\ti++; \n" + "}\t\n"));

		return pageBase;
	}

	public PageBase loadProviderListPage() {

		// -3: ordering by name
		if (contentOrderingId == 0)
			contentOrderingId = -3;

		// An ordering of 0 becomes -3, sorting by name. finalProviderList is not a copy, so the
		// name sort below reorders resultListItemIds as well.
		finalProviderList = resultListItemIds;
		if (contentOrderingId == -3) {
            // Suppliers are loaded one query per id into a map keyed by id. A duplicated id
            // therefore appears only once after the sort.
            HashMap<Integer,Supplier> suppliers = new HashMap<Integer,Supplier>();
            for (int i = 0; i < finalProviderList.size(); i++) {
                int supplierId = finalProviderList.get(i);
                Supplier supplier = SupplierDAO.getInstance(this).selectById(supplierId);
                suppliers.put(supplierId,supplier);
            }// END FOR ~ for(int i=0;i<finalProviderList.size(); i++)

            List<Map.Entry<Integer,Supplier>> list = new LinkedList<Map.Entry<Integer,Supplier>>(suppliers.entrySet());
			// The names are compared ignoring case, so "abc" sorts before "Abd".
			Collections.sort(list, new Comparator<Map.Entry<Integer, Supplier>>() {

				@Override
				public int compare(Map.Entry<Integer, Supplier> lhs, Map.Entry<Integer, Supplier> rhs) {
					return lhs.getValue().getName().compareToIgnoreCase(rhs.getValue().getName());
				}
			});


            // The shared list is cleared and refilled in sorted order. Other orderings pass the
            // list unchanged, with the ordering id, to CPSupplierList.
            finalProviderList.clear();
            Iterator<Map.Entry<Integer,Supplier>> i = list.iterator();
            while (i.hasNext()) {
                Map.Entry<Integer,Supplier> entry = i.next();
                finalProviderList.add(entry.getKey());
            }// END WHILE ~ while(i.hasNext())
		}// END IF ~ if(contentOrderingId == -3)

		PageBase pageBase = new CPSupplierList(mContentId, mLang, finalProviderList, contentOrderingId, HCMyLocation.myLocation);
		// Same infinite-scroll script as the dynamic list, plus a LIST.debug(i) call on every
		// scroll event.
		pageBase.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" + "$(window).scroll(function(){\t\t\n" + "LIST.debug(i);\n" + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" + "\t\t\tLIST.collectItems(i);\n" + "\t\t\tconsole.log('*** '+i);\n" + "\t\t}});\n" + "function insert(html){\t\n" + "\t\t$('ul').append(html);\t\n" + "\t\ti++; \n" + "}\t\n"));

		return pageBase;
	}

	public PageBase loadSalesOutletListPage() {
		// Lists every dealer id, with the current ordering passed to the page.
		finalSalesOutletList = DealerDAO.getInstance(this).selectAllIds();
		PageBase pageBase = new CPSalesOutletList(mContentId, mLang, finalSalesOutletList, contentOrderingId);
		pageBase.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n" + "$(window).scroll(function(){\t\t\n" + "LIST.debug(i);\n" + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n" + "\t\t\tLIST.collectItems(i);\n" + "\t\t\tconsole.log('*** '+i);\n" + "\t\t}});\n" + "function insert(html){\t\n" + "\t\t$('ul').append(html);\t\n" + "\t\ti++; \n" + "}\t\n"));

		return pageBase;
	}

	@Override
	public void createWithMap(int placeOrderSelectedId) {
		// A non-zero id shows that content on the map. Otherwise the current page's type picks the
		// handler: 1 for a content page, and 2, 22 or 31 for a list. Other types open nothing.
		if (placeOrderSelectedId != 0) {
			Content content = ContentDAO.getInstance(this.getApplicationContext()).selectByPriKey(placeOrderSelectedId, mLang);
			showOnMapHandler(content);
		} else if (mContent.getType() == 1) {
			contentPageMapHandler();
		} else if (mContent.getType() == 2 || mContent.getType() == 22 || mContent.getType() == 31) {
			listPageMapHandler();
		}// END ELSE ~ if(placeOrderSelectedId!=0)
	}// END METHOD ~ createWithMap(int placeOrderSelectedId)


	@Override
	public void listPageMapHandler() {
		final Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);

		// The supplier list page sends map type 6 with the displayed supplier ids; when there are
		// none, the map is started without an ids extra.
		if (mContentId == MyApplicationContext.getSupplierListPageId(mLang)) {
			intent.putExtra("map_type", 6);
			ArrayList<Integer> providerIds = (ArrayList<Integer>) finalProviderList;
			if (providerIds != null && !providerIds.isEmpty()) {
				intent.putExtra("ids", providerIds);
			}// END IF ~ if(providerIds!=null && !providerIds.isEmpty())
		} else {
			intent.putExtra("map_type", 2);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// Other lists send map type 2, using the items loaded for the current ordering and
			// falling back to the default ordering's list.
			ArrayList<Content> listItems = orderedListItems.get(contentOrderingId);

			if (listItems == null) {
				listItems = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
			}// END IF ~

			for (Content c : listItems) {
				// Each item points at its next page when it has one, else at itself. An item 5
				// with next page 40 sends 40.
				ids.add(c.getNextPage() != 0 ? c.getNextPage() : c.getId());
			}// END FOR ~ for(Content c:listItems)

			if (ids != null && ids.size() > 0) {
				intent.putExtra("ids", ids);
			} else {
				// With no ids, no map is opened.
				return;
			}// END ELSE ~ if(ids!=null && ids.size()>0)
		}// END ELSE ~ if(mContentId == MyApplicationContext.getSupplierListPageId(mLang))

		// Starting the map is handed to MyApplicationContext.doWithNetOnly with the prepared
		// intent.
		MyApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}// END METHOD ~ run()
		}, "");
	}// END METHOD ~ listPageMapHandler()

	@Override
	public void createWithLeafletMap(ArrayList<Integer> categoryIds) {
		Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
		intent.putExtra("has_cats",true);
		intent.putExtra("cat_handler",true);
		// The map shows the suppliers of the "ids" extra: here all of them.
		intent.putExtra("ids", (ArrayList<Integer>) SupplierDAO.getInstance(this).selectAllId());
		// Opens the map with the project, language and category flags set.
		startActivity(intent);
	}// END METHOD ~ createWithLeafletMap(ArrayList<Integer> categoryIds)

	@Override
	public void showOnMapHandler(Content content) {
		Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
		ArrayList<Integer> ids = new ArrayList<Integer>();

		// A content page is handed to contentPageMapHandler. ids stays empty, so this method
		// starts no map itself in that case.
		if (content.getType() == 1) {

			contentPageMapHandler();

		} else if (content.getType() == 2 || content.getType() == 22) {
			// Ha listaoldal kellenek a next_page_id-i/-jei
			if (listItemsHasGpsCoordinates) {
				// When listItemsHasGpsCoordinates is set, the result ids, or else the items' next
				// pages, are sent. loadContentData sets the flag from
				// checkIfListItemsHasGpsCoordinates, which returns false below, so in that path
				// the cached next-page ids are used.
				if (resultListItemIds != null) {
					ids = resultListItemIds;
				} else {
					ArrayList<Content> listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
					for (Content c : listitems) {
						int nextPageId = c.getNextPage();
						if (nextPageId != 0) {
							ids.add(c.getNextPage());
						} else {
							ids.add(c.getId());
						}// END ELSE ~ if(nextPageId!=0)
					}// END FOR ~ for(Content c:listitems)
				}// END ELSE ~ if(resultListItemIds!=null)
			} else {
				// Reads the cache filled in loadContentData. The list page must have been loaded
				// in this process for the entry to exist.
				ArrayList<Integer> nextPageIds = ApplicationContext.parentNextPages.get(mContentId);
				ids.addAll(nextPageIds);
			}// END ELSE ~ if(listItemsHasGpsCoordinates)
		} else {
			// Ha tartalomoldal -> jelolje meg a tartalomhoz tartozo oldalt
			ids.add(content.getId());
			// Any other type marks just this one content on the map.
			intent.putExtra("single", true);
		}// END ELSE ~

		if (ids.size() > 0) {
			Log.d(TAG, "showOnMapHandler ids size: " + ids.size());
			intent.putExtra("ids", ids);
			intent.putExtra("proj", content.getProjectId());
			intent.putExtra("lang", content.getLang());
			// Dynamic list contents open the map without category handling.
			if (content.getType() == 22) {
				intent.putExtra("has_cats", false);
			}
			startActivity(intent);
		}// END IF ~ if(ids.size()>0)

	}// END IF ~ showOnMapHandler(Content content)

	@Override
	public void showOnListPage(final int contentId) {
		// The list is ordered by own location, so it opens once HCMyLocation has a fix.
		Runnable open = new Runnable() {
			@Override
			public void run() {
				openOnListPage(contentId);
			}
		};
		if (hasLocationPermission()) {
			new HCMyLocation(this, open);
		} else {
			locationRunnable = open;
			requestLocationPermission();
		}
	}// END METHOD ~ showOnListPage(final int contentId)

	private void openOnListPage(int contentId) {

		// A different list opens in a new instance ordered by own location. It carries the radius,
		// the categories and the ids currently displayed. Asking for the list already shown just
		// reloads it.
		if (mContentId != contentId) {
			Intent intent = new Intent(this, MyContentViewActivity.class);
			intent.putExtra("ContentID", contentId);
			intent.putExtra("qrcode_navigated", false);
			intent.putExtra("content_ordering_id", OWN_LOCATION_ORDERING_ID);
			intent.putExtra("selected_distance", selectedDistance);
			if (selectedCategoryIds != null) {
				intent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
			}
			if (resultListItemIds != null) {
				intent.putIntegerArrayListExtra("result_ids", resultListItemIds);
			}
			this.startActivity(intent);
		} else {
			refreshContent();
		}// ENDELSE || IF ~ if(mContentId!=contentId)
	}// END METHOD ~ openOnListPage(int contentId)

	@Override
	public boolean checkIfListItemsHasGpsCoordinates(int parentId, String lang) {
		// Returns false for any parent and language, so list pages take the cached next-page path
		// in showOnMapHandler.
		boolean listItemsHasGpsCoordinates = false;

		return listItemsHasGpsCoordinates;
	}// END METHOD ~ checkIfListItemsHasGpsCoordinates(int parentId, String lang)

	@Override
	public void categoryHandler() {

		ArrayList<ContentCategory> contentCategories = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByContentId(mContentId, mLang);
		// optional[i] corresponds to contentCategories.get(i). The adapter relies on the two
		// staying the same length and order.
		boolean[] optional = new boolean[contentCategories.size()];
		// One query per category decides whether that category is optional for this page.
		for (int i = 0; i < contentCategories.size(); i++) {
			optional[i] = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).isOptional(mContentId, contentCategories.get(i).getId());
		}// END FOR ~ for(int i=0;i<contentCategories.size();i++)

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_listview);

		TextView title_tv = (TextView)dialog.findViewById(R.id.title_lbl);
		title_tv.setText(R.string.btn_category);

		ListView list_view = (ListView)dialog.findViewById(R.id.list_view);
		// The adapter starts from the current selectedCategoryIds and reports the new choice
		// through getSelectedCategories.
		final MultiChoiceAdapter myAdapter = new MultiChoiceAdapter(ApplicationContext.getAppContext(),contentCategories, optional, mContentId, selectedCategoryIds);
		list_view.setAdapter(myAdapter);

		final Button ok_button = (Button)dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategoryIds = myAdapter.getSelectedCategories();
				// Under own-location ordering, every confirm reloads after a fresh fix, even with
				// unchanged categories. The old-selection record is not updated in this branch.
				if (contentOrderingId == OWN_LOCATION_ORDERING_ID) {

					if(hasLocationPermission()) {
						new HCMyLocation(MyContentViewActivity.this,new Runnable() {

							@Override
							public void run() {
								refreshContent();
							}
						});
					}else{
						locationRunnable = new Runnable() {
							@Override
							public void run() {
								refreshContent();
							}
						};
						requestLocationPermission();
					}

				} else {

					// Both containsAll checks compare the selections as sets, ignoring order and
					// duplicates. [1,2] against [2,1] skips the reload; [1,2] against [1] reloads.
					// Resetting the page type makes favourite and last-seen views come back as the
					// normal list.
					if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds) || !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
						mPageType = Enums.PageType.ptContent;
						refreshContent();
					}// END IF ~ if(selectedCategoryIds!=oldSelectedCategoryIds)

					// The old selection is copied element by element, so later changes to
					// selectedCategoryIds cannot alter it.
					oldSelectedCategoryIds.clear();
					for (int j = 0; j < selectedCategoryIds.size(); j++) {
						oldSelectedCategoryIds.add(selectedCategoryIds.get(j));
					}// END FOR ~ for(int j=0;j<selectedCategoryIds.size();j++)
				}// END ELSE ~ if(contentOrderingId == OWN_LOCATION_ORDERING_ID)

				dialog.dismiss();
			}// END METHOD ~ onClick(View v)
		});

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}// END METHOD ~ categoryHandler()

	@Override
	public void createWithRSS() {
		Log.d(TAG, "createWithRSS");
		handleRss();
	}// END METHOD ~

	@Override
	public void handleRss() {

		// Looks up type 1 feeds for the language. Exactly one feed opens straight away; zero or
		// several go to RSSActivity.
		ArrayList<Rss_feeds> rssFeedList = RSSFeedDAO.getInstance(ApplicationContext.getAppContext()).selectAllByTypeAndLang(1, mLang);

		if(rssFeedList.size()==1){
			loadRssFeed(rssFeedList.get(0).getRss_feed_id(),mLang);
		}else{

			Intent intent = new Intent(MyContentViewActivity.this, RSSActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void loadRssFeed(int rss_feed_id, String lang) {
		// The URL is looked up first, but the item list opens only when Conn.isOnline returns
		// non-zero; otherwise a toast explains that a connection is needed.
		String url = RSSFeedDAO.getInstance(getApplicationContext()).getUrlById(rss_feed_id, lang);

		if(Conn.isOnline() != 0){
			Intent i = new Intent(MyContentViewActivity.this, HCRSSFeedItemListActivity.class);
			i.putExtra("url", url);
			i.putExtra("lang", lang);
			startActivity(i);
		}else{
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
		}// END ELSE ~ if(Conn.isOnline() != 0)
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the favourite markers on every resume, so the list reflects preferences
		// changed while the activity was not in front.
		loadJavaScript();
	}

	@Override
	public void loadJavaScript() {

		if (mContent != null && appView != null) {
			if (mContent.getType() == 1) {
			} else if (mContent.getType() == 22) {
				MyPreferences.getFavouriteListItems(this,mLang);
				MyPreferences.getRatedListItems(this,mLang);
			}else if(mContent.getType() == 28){

			} else if (mContent.getType() == 31) {
				// On supplier list pages, each displayed supplier's button gets the active or
				// inactive class from the stored favourites.
				List<Integer> currentListItems = finalProviderList;
				if (currentListItems != null) {
					for (Integer id : currentListItems) {
						if (MyPreferences.isFavouritePage(this, id)) {
							javaScriptListPageAddFav(id);
						} else {
							javaScriptListPageRemoveFav(id);
						}// END IF ~ if(MyPreferences.isFavouritePage(this, id))
					}// END FOR ~ for(Integer id:currentListItems)
				}// END IF ~ if(currentListItems!=null)
			}// END ELSE IF ~ if(mContent.getType() == 31)

		}// END IF ~ if(mContent!=null && appView!=null)
	}// END METHOD ~ loadJavaScript()


	public void javaScriptListPageAddFav(int listItemId) {
		// Runs the script in the page through a javascript: URL. The element id is the list item
		// id followed by "fav", so item 17 targets "17fav".
		appView.loadUrl("javascript: document.getElementById(\"" + listItemId + "fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
	}// END METHODE ~ javaScriptListPageAddFav(int listItemId)

	public void javaScriptListPageRemoveFav(int listItemId) {
		appView.loadUrl("javascript: document.getElementById(\"" + listItemId + "fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
	}// END METHODE ~ javaScriptListPageRemoveFav(int listItemId)

	public void javaScriptContentPageAddFav() {
		// Content pages use a single element with id "fav"; only the class name differs between
		// the add and remove variants.
		appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
	}// END METHODE ~ javaScriptContentPageAddFav()

	public void javaScriptContentPageRemoveFav() {
		appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
	}// END METHODE ~ javaScriptContentPageRemoveFav()

	@Override 
	public void backToFirstPage(){
		// Closes an open menu before the parent navigates to the first page.
		if(menuHelper.isMenuOpen)menuHelper.closeMenu();
		super.backToFirstPage();
	}
	
	@Override
	public void onBackPressed() {
		// With the menu open, Back only closes it; a second Back goes to the parent's handling.
		if(menuHelper!=null && menuHelper.isMenuOpen){
			Log.d(TAG,"closing menu...");
			menuHelper.closeMenu();
		}else{
			
			super.onBackPressed();
		}// END ELSE ~ if(menuHelper!=null && menuHelper.isMenuOpen)
	}

	@Override
	public void confirmExitHandler() {
		
		String title = getResources().getString(R.string.application_name);
		String button1 = getResources().getString(R.string.btn_exit);
		String button2 = getResources().getString(R.string.btn_cancel);
		HCBaseDialog dialog = new HCBaseDialog(this,title,button1,button2) {

			@Override
			public void onSend() {
				// Exit finishes the activity and then ends the whole process with System.exit(0).
				// Cancel only dismisses the dialog.
				MyContentViewActivity.this.finish();
				System.exit(0);
				
			}

			@Override
			public void onNegativeButtonClicked() {
				dismiss();
			}
			
		};
		
		String question = getResources().getString(R.string.msg_confirm_exit);
		dialog.setQuestion(question);
		dialog.show();
	}// END METHOD ~ confirmExitHandler()

	private boolean hasLocationPermission(){
		// Only fine location counts; coarse location alone does not pass this check.
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)return true;
		return false;
	}// END METHOD ~ hasLocationPermission()

	private void requestLocationPermission(){
		// The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_LOCATION.
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION_LOCATION);
	}// END METHOD ~ requestLocationPermission()

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case REQUEST_PERMISSION_LOCATION:{
				// Only the first result is checked, since a single permission is requested. An
				// empty result, such as an interrupted request, or a refusal runs nothing and
				// leaves locationRunnable in place.
				if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// A fresh location fix is taken first, so the parked action can read
					// HCMyLocation.myLocation.
					new HCMyLocation(this, new Runnable() {
						@Override
						public void run() {
							locationRunnable.run();
						}
					});
				}// END IF ~
			}
		}// END SWITCH ~ switch (requestCode)
	}// END METHOD ~ onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
}// END CLASS MyContentViewActivity
