/*
 * Tests the map screen, MyLeafletMapActivity, and how pages start it. Pages start the map through
 * MyPlugin's createWithMap or createWithLeafletMap. The bridge helper then follows into the
 * started map activity, checks that it loaded the leaflet_map.html asset, and returns the object
 * registered as the "Android" JavaScript interface; the tests read its getters as the map page
 * would. The helper also stores that activity in lastMap so pages opened from a marker can be
 * followed. startMap, openFilter and pressOk drive the category filter dialog. The last test scans
 * the asset's script for bridge calls and file names.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyLeafletMapActivity;
import hu.jalmetra.HungaryCard.R;

/** The map screen, its bridge, its starts from the pages and its category filter. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
		// Every test runs with a Wi-Fi connection.
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void supplierListOpensMapWhosePointsOpenPageAndRoute() throws Exception {
		// the supplier list as the search opens it
		Intent intent = new Intent(AppDriver.app(), MyContentViewActivity.class);
		intent.putExtra("ContentID", 150);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		// The ids come in the order 5, 1, 3, while the expected rows below follow name order: 1,
		// 3, 5.
		intent.putIntegerArrayListExtra("result_ids", new ArrayList<Integer>(Arrays.asList(5, 1, 3)));
		MyContentViewActivity list = AppDriver.start(MyContentViewActivity.class, intent);
		AppDriver.html(list);
		plugin(list).createWithMap(0);
		AppDriver.settle();
		Intent started = shadowOf(list).peekNextStartedActivity();
		// This start from search results carries map_type 6; a list page's own map carries 2.
		assertEquals(6, started.getIntExtra("map_type", 0));
		MyLeafletMapActivity.MyJavaScriptInterface map = bridge(list);

		String[][] expected = { // by name: id, title, lat, lng, address, category
				{ "1", "Arany Kanál Étterem", "47.5012", "19.0501", "Budapest, Október 6. utca 12.", "1" },
				{ "3", "Citadella Kalandpark", "47.4869", "19.047", "Budapest, Gellérthegy utca 3.", "3" },
				{ "5", "Erzsébet Bisztró", "47.4985", "19.0685", "Budapest, Erzsébet körút 9.", "1" } };
		assertEquals(3, map.getSize());
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][1], map.getTitleAt(i));
			assertEquals(Double.parseDouble(expected[i][2]), map.getLatAt(i), 1e-9);
			assertEquals(Double.parseDouble(expected[i][3]), map.getLongAt(i), 1e-9);
			assertEquals(expected[i][4], map.getDescAt(i));
			// the category's icon file (discount_category.file_id), a file of the installed package
			String icon = map.getIconUrl(i);
			// The icon path is built from the app path, the project folder 93 and "10" followed by
			// the category, so category 3 gives ".../93/files/103.png".
			assertEquals(ApplicationContext.getAppPath() + "/93/files/10" + expected[i][5] + ".png", icon);
			// The URL must point at a file that really exists on disk, not just have the expected
			// form.
			assertTrue(icon, new File(URI.create(icon)).exists());
		}

		// the marker popup: show the supplier's page ...
		map.openPage(1);
		assertTrue(AppDriver.html((MyContentViewActivity) AppDriver.next(lastMap)).contains("Citadella Kalandpark"));
		// ... or plan the route there
		map.planRoute(2);
		Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals(Uri.parse("http://maps.google.com/maps?daddr=47.4985,19.0685"), route.getData());

		// the marker dialog, asked for from the bridge's thread
		Thread call = new Thread(() -> map.showDialogAt(1));
		call.start();
		call.join();
		AppDriver.settle();
		Dialog marker = ShadowDialog.getLatestDialog();
		assertTrue(marker.isShowing());
		assertEquals("Citadella Kalandpark", ((TextView) marker.findViewById(R.id.title_lbl)).getText().toString());
	}

	@Test
	public void pagesOpenTheMapOfTheirSuppliers() throws Exception {
		// a place page's map: its own supplier
		MyContentViewActivity place = AppDriver.page(1);
		plugin(place).createWithMap(0);
		MyLeafletMapActivity.MyJavaScriptInterface map = bridge(place);
		assertEquals(1, map.getSize());
		assertEquals("Arany Kanál Étterem", map.getTitleAt(0));

		// the dynamic list's map (showOnMapHandler) and its map by categories: the 12 suppliers
		MyContentViewActivity list = AppDriver.page(130);
		plugin(list).createWithMap(130);
		// Both the category map and the plain map of page 130 show all 12 suppliers.
		assertEquals(12, bridge(list).getSize());
		plugin(list).createWithLeafletMap();
		assertEquals(12, bridge(list).getSize());

		// a list page's own map: the pages of the items it shows, in the order shown
		plugin(list).createWithMap(0);
		Intent started = shadowOf(list).peekNextStartedActivity();
		assertEquals(2, started.getIntExtra("map_type", 0));
		// The list's own map gets the ids of the items in the order the page shows them.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), started.getIntegerArrayListExtra("ids"));
		assertEquals(12, bridge(list).getSize());
		// only "Szállás" left in the page's category filter
		for (int index : new int[] { 0, 2, 3 })
			ListPagesTest.tickAndReload(list, index);
		plugin(list).createWithMap(0);
		assertEquals(Arrays.asList(2, 6, 9), shadowOf(list).peekNextStartedActivity().getIntegerArrayListExtra("ids"));
		assertEquals(3, bridge(list).getSize());
		MyContentViewActivity info = AppDriver.page(110);
		plugin(info).createWithMap(0);
		// Page 110's map gets its items 121 to 123.
		assertEquals(Arrays.asList(121, 122, 123), shadowOf(info).getNextStartedActivity().getIntegerArrayListExtra("ids"));
	}

	@Test
	public void categoryFilterKeepsTheTicksAndReloads() throws Exception {
		// The map is started directly with suppliers 1 to 6, project 93 and language hu.
		MyLeafletMapActivity map = startMap(new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6)));
		WebView web = (WebView) map.findViewById(R.id.leaflet_map_webview);

		ListView rows = openFilter(map);
		assertEquals(4, rows.getChildCount());
		assertEquals("Szállás", ((TextView) rows.getChildAt(1).findViewById(R.id.textView)).getText().toString());
		rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
		// The web view is moved away from the map page, so the later URL check proves that OK
		// reloaded it.
		web.loadUrl("about:blank");
		Dialog dialog = ShadowDialog.getLatestDialog();
		MyLeafletMapActivity.MyJavaScriptInterface bridge = pressOk(map);
		assertFalse(dialog.isShowing());
		assertEquals("file:///android_asset/leaflet_map.html", shadowOf(web).getLastLoadedUrl());
		// suppliers 1-6: only those of the ticked category, and a marker opens its own supplier
		assertEquals(2, bridge.getSize());
		assertEquals("Fenyves Panzió", bridge.getTitleAt(1));
		bridge.openPage(1);
		assertEquals(6, ((MyContentViewActivity) AppDriver.next(map)).mProviderId);

		rows = openFilter(map);
		rows.getChildAt(3).findViewById(R.id.checkBox).performClick();
		// Ticking row 3 as well widens the map to three suppliers.
		assertEquals(3, pressOk(map).getSize());

		rows = openFilter(map);
		boolean[] ticked = new boolean[4];
		for (int i = 0; i < 4; i++)
			ticked[i] = ((CheckBox) rows.getChildAt(i).findViewById(R.id.checkBox)).isChecked();
		// Reopening the filter must show the ticks that were saved: rows 1 and 3.
		assertTrue(Arrays.equals(new boolean[] { false, true, false, true }, ticked));
		rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
		rows.getChildAt(3).findViewById(R.id.checkBox).performClick();
		// With every tick removed, all six suppliers show again.
		assertEquals(6, pressOk(map).getSize());

		// a filter that leaves none of the suppliers: the map stays as it was, the spinner goes
		MyLeafletMapActivity one = startMap(new ArrayList<Integer>(Arrays.asList(1)));
		openFilter(one).getChildAt(1).findViewById(R.id.checkBox).performClick();
		pressOk(one);
		// When no supplier fits the filter, the latest dialog is the progress dialog and it has
		// already closed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The page is dead when it calls a bridge method the activity lacks or names a missing asset. */
	@Test
	public void mapPageCallsOnlyTheBridgeAndAssetsThereAre() throws Exception {
		String page = asset("leaflet_map.html");
		ArrayList<String> exposed = new ArrayList<String>();
		for (Method m : MyLeafletMapActivity.MyJavaScriptInterface.class.getMethods())
			if (m.isAnnotationPresent(JavascriptInterface.class))
				exposed.add(m.getName());
		// Each Android.name( call in the page must name a method annotated with
		// @JavascriptInterface; requiring at least one match stops a broken pattern from passing
		// silently.
		Matcher call = Pattern.compile("Android\\.(\\w+)\\(").matcher(page);
		int calls = 0;
		while (call.find()) {
			calls++;
			assertTrue("Android." + call.group(1), exposed.contains(call.group(1)));
		}
		assertTrue(calls > 0);
		// Takes src and href values without a colon, so URLs with a scheme are skipped, plus
		// quoted .png paths; each must open as a non-empty asset.
		Matcher file = Pattern.compile("(?:src|href)=\"([^\":]+)\"|'([\\w/-]+\\.png)'").matcher(page);
		while (file.find()) {
			String name = file.group(1) != null ? file.group(1) : file.group(2);
			assertFalse(name, asset(name).isEmpty());
		}
	}

	private static MyPlugin plugin(MyContentViewActivity page) {
		return (MyPlugin) shadowOf(page.appView).getJavascriptInterface("MyPlugin");
	}

	/**
	 * The map activity that bridge last started; openPage results are followed from it.
	 */
	private MyLeafletMapActivity lastMap;

	/** Starts the map the page started and answers its bridge once the map page is loading. */
	private MyLeafletMapActivity.MyJavaScriptInterface bridge(MyContentViewActivity from) throws Exception {
		// The first settle lets the page's start request go through; the second lets the started
		// map build its web view.
		AppDriver.settle();
		lastMap = (MyLeafletMapActivity) AppDriver.next(from);
		AppDriver.settle();
		WebView web = (WebView) lastMap.findViewById(R.id.leaflet_map_webview);
		assertEquals("file:///android_asset/leaflet_map.html", shadowOf(web).getLastLoadedUrl());
		return (MyLeafletMapActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
	}

	private static MyLeafletMapActivity startMap(ArrayList<Integer> ids) throws Exception {
		Intent intent = new Intent(AppDriver.app(), MyLeafletMapActivity.class);
		intent.putExtra("proj", 93);
		intent.putExtra("lang", "hu");
		intent.putExtra("ids", ids);
		MyLeafletMapActivity map = AppDriver.start(MyLeafletMapActivity.class, intent);
		AppDriver.settle();
		return map;
	}

	/** Presses the filter's OK; the bridge of the reloaded map. */
	private static MyLeafletMapActivity.MyJavaScriptInterface pressOk(MyLeafletMapActivity map) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		AppDriver.settle();
		WebView web = (WebView) map.findViewById(R.id.leaflet_map_webview);
		return (MyLeafletMapActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
	}

	private static ListView openFilter(MyLeafletMapActivity map) throws Exception {
		// clickMenuItem returns false when the menu item was not handled, so the assertion catches
		// a missing filter item.
		assertTrue(shadowOf(map).clickMenuItem(R.id.map_categories_menuitem));
		AppDriver.settle();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		assertNotNull(rows);
		return rows;
	}

	private static String asset(String name) throws Exception {
		InputStream in = AppDriver.app().getAssets().open(name);
		try {
			// The \A delimiter makes the whole stream a single token; an empty asset yields "".
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}
}
