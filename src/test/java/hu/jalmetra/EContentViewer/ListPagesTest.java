/*
 * Robolectric tests of the list page and the dynamic list: ordering, paging past the first ten
 * items, the category filter, distances from a GPS fix and the distance dialog. Each test starts
 * from a fresh install, opens a page by content id and acts on it through the MyPlugin or LIST
 * bridge on its web view. reload runs an action and waits for the web view's next load of HTML,
 * and locationOn and fix grant the location permission, turn on GPS and deliver a simulated fix.
 * ContentPagesTest uses these same helpers and shares its attrs and plugin with this class.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.HungaryCard.R;

/** The list page, the dynamic list, their orderings, filter, distances and favourite marks. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

	@Before
	public void setUp() throws Exception {
		// Same order as in ContentPagesTest: clear the singletons, then install against the stub
		// server.
		AppDriver.reset();
		AppDriver.install();
	}

	/** Runs the action and waits until the page has loaded new HTML; returns it. */
	interface Step {
		/**
		 * Unlike Runnable, an action here may throw checked exceptions, which then pass up through
		 * reload.
		 */
		void run() throws Exception;
	}

	static String reload(ContentViewActivity a, Step action) throws Exception {
		// The last load is kept by reference; the wait below compares by identity, so a new load
		// counts even if its HTML matches, and an action that loads nothing times out after 20
		// seconds.
		final ShadowWebView.LoadDataWithBaseURL before = shadowOf(a.appView).getLastLoadDataWithBaseURL();
		action.run();
		AppDriver.until(() -> shadowOf(a.appView).getLastLoadDataWithBaseURL() != before);
		return AppDriver.html(a);
	}

	private static LocationManager locationManager() {
		return (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The location permission granted and the GPS on. */
	static void locationOn() {
		// The permission is granted on the application, then the GPS provider is enabled; ordering
		// by own location needs both.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A GPS fix at the place, as the waiting HCMyLocation gets it. */
	static void fix(double lat, double lng) throws Exception {
		// The fix has a 5 m accuracy and the current time, and goes to every listener through the
		// shadow location manager.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
		// Settle lets the page handle the fix and start its reload before the caller goes on.
		AppDriver.settle();
	}

	/**
	 * Only li elements that carry an id attribute count as items.
	 */
	private static List<String> items(String html) {
		return ContentPagesTest.attrs(html, "li[id]", "id");
	}

	private static List<String> ids(String... ids) {
		return Arrays.asList(ids);
	}

	@Test
	public void listPageItemsLeadToTheirPages() throws Exception {
		MyContentViewActivity list = AppDriver.page(110);
		String html = AppDriver.html(list);
		assertEquals(ids("121", "122", "123"), ContentPagesTest.attrs(html, "li[content_id]", "content_id"));
		assertEquals(ids("A kártyáról", "Használat", "Kapcsolat"), ContentPagesTest.attrs(html, "li .title", null));
		ContentPagesTest.plugin(list).linkMe("122");
		assertTrue(AppDriver.html((MyContentViewActivity) AppDriver.next(list)).contains("Fizetés előtt"));
	}

	@Test
	public void dynamicListOrderingsAndItemsPastTheFirstTen() throws Exception {
		MyContentViewActivity list = AppDriver.page(130);
		// LIST is the second JavaScript interface on the dynamic list's web view; it serves the
		// items past the first ten.
		LIST bridge = (LIST) shadowOf(list.appView).getJavascriptInterface("LIST");
		// project default ordering 1 (by name): the first ten, the rest on scrolling
		assertEquals(ids("201", "202", "203", "204", "205", "206", "207", "208", "209", "210"),
				items(AppDriver.html(list)));
		// Asks for the items after index 10; they come back as one evaluated script with one
		// insert( call per item.
		bridge.collectItems(10);
		AppDriver.settle();
		String js = shadowOf(list.appView).getLastEvaluatedJavascript();
		// Splitting on "insert(" gives one part more than there are calls, e.g. two calls give
		// three parts, so 11 and 12 were both sent.
		assertEquals(2, js.split("insert\\(").length - 1);
		// The quotes are escaped because the item HTML sits inside a JavaScript string.
		assertTrue(js.contains("id=\\\"211\\\"") && js.contains("id=\\\"212\\\""));

		// ordering 2 (by city) from the page's link
		String html = reload(list, () -> ContentPagesTest.plugin(list).createWithLinkOrderType(2));
		assertEquals(ids("201", "202", "203", "204", "205", "208", "212", "206", "207", "210"), items(html));
		bridge.collectItems(10);
		AppDriver.settle();
		js = shadowOf(list.appView).getLastEvaluatedJavascript();
		// In the city ordering the rest starts with 209 and then 211, and 210, already among the
		// first ten, is not sent again.
		assertTrue(js.indexOf("id=\\\"209\\\"") < js.indexOf("id=\\\"211\\\""));
		assertFalse(js.contains("id=\\\"210\\\""));
	}

	@Test
	public void categoryDialogNarrowsTheList() throws Exception {
		MyContentViewActivity list = AppDriver.page(130);
		// The dialog starts with all four categories ticked, so clicking rows 0 and 2 unticks
		// them.
		ContentPagesTest.plugin(list).categoryHandler();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView view = (ListView) dialog.findViewById(R.id.list_view);
		assertEquals(4, view.getAdapter().getCount());
		for (int i : new int[] { 0, 2 }) {
			CheckBox box = (CheckBox) view.getAdapter().getView(i, null, view).findViewById(R.id.cb_multichoice);
			assertTrue(box.isChecked());
			box.performClick();
		}
		String html = reload(list, () -> dialog.findViewById(R.id.ok_btn).performClick());
		assertFalse(dialog.isShowing());
		// categories 2 and 4 are left
		assertEquals(ids("202", "204", "206", "208", "209", "212"), items(html));

		ContentPagesTest.plugin(list).categoryHandler();
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Reopening the dialog shows the choice kept from the last OK.
		assertFalse(((CheckBox) again.getAdapter().getView(0, null, again).findViewById(R.id.cb_multichoice)).isChecked());
		assertTrue(((CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.cb_multichoice)).isChecked());

		// narrower (category 2 alone), then wider again
		assertEquals(ids("202", "206", "209"), items(tickAndReload(list, 3)));
		assertEquals(ids("202", "204", "206", "208", "209", "212"), items(tickAndReload(list, 3)));
	}

	/** Toggles the category at the index in the page's category dialog and presses its OK. */
	static String tickAndReload(MyContentViewActivity list, int index) throws Exception {
		ContentPagesTest.plugin(list).categoryHandler();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView view = (ListView) dialog.findViewById(R.id.list_view);
		// getView builds a fresh row for the index, and clicking its check box is relied on to
		// change the adapter's stored choice before OK is pressed.
		view.getAdapter().getView(index, null, view).findViewById(R.id.cb_multichoice).performClick();
		return reload(list, () -> dialog.findViewById(R.id.ok_btn).performClick());
	}

	@Test
	public void ownLocationOrderingAsksForThePermissionThenOrdersByDistance() throws Exception {
		// 212 at 201's place: both stay, in the order read
		DatabaseHandler.getInstance(AppDriver.app()).getDb().execSQL("UPDATE gps_coordinates SET gps_lat=47.5012, gps_lng=19.0501 WHERE content_id=212");
		// GPS is on but the permission is not yet granted, so ordering -1 must ask for it.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MyContentViewActivity list = AppDriver.page(130);
		ContentPagesTest.plugin(list).createWithLinkOrderType(-1);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
		locationOn();
		String html = reload(list, () -> {
			// Request code 231 is passed directly, as the activity's own request would be
			// answered.
			list.onRequestPermissionsResult(231, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					new int[] { PackageManager.PERMISSION_GRANTED });
			fix(47.4979, 19.054);
		});
		assertEquals(ids("202", "201", "212", "205", "203", "204", "208", "206", "211", "210"), items(html));
		// A distance under a kilometre is shown as whole metres, such as "350 m".
		assertTrue(ContentPagesTest.attrs(html, "li .distance", null).get(0).matches("\\d+ m"));
	}

	/** The supplier ids that the distance dialog's choice leads to. */
	private static HashSet<Integer> inRange(MyContentViewActivity page, int choice, double lat, double lng)
			throws Exception {
		// The dialog offers three radios; the chosen index is clicked, OK pressed, then the fix
		// delivered.
		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		assertEquals(3, group.getChildCount());
		group.getChildAt(choice).performClick();
		dialog.findViewById(R.id.ok_btn).performClick();
		fix(lat, lng);
		// Peek leaves the intent queued so that the caller can still start it with AppDriver.next.
		AppDriver.until(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).peekNextStartedActivity();
		assertEquals(150, next.getIntExtra("ContentID", 0));
		// The distance sent is choice * 10 + 10 km: choice 0 gives 10, choice 1 gives 20.
		assertEquals(choice * 10 + 10, next.getIntExtra("selected_distance", 0));
		return new HashSet<Integer>(next.getIntegerArrayListExtra("result_ids"));
	}

	@Test
	public void distanceDialogLeadsToTheSuppliersInRange() throws Exception {
		locationOn();
		// from a place's page: around the place (supplier 1), 20 km
		MyContentViewActivity place = AppDriver.page(1);
		// Content 1 is a place's page, and -2 asks for the suppliers around that place.
		ContentPagesTest.plugin(place).createWithLinkOrderType(-2);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 10, 11, 12)),
				inRange(place, 1, 47.6694, 19.0757));
		MyContentViewActivity suppliers = (MyContentViewActivity) AppDriver.next(place);
		// The started list shows all ten suppliers from result_ids.
		assertEquals(10, ContentPagesTest.attrs(AppDriver.html(suppliers), "li[supplier_id]", "supplier_id").size());

		// from the first page: around the own location, 10 km
		MyContentViewActivity first = AppDriver.page(100);
		ContentPagesTest.plugin(first).createWithLinkOrderType(-1);
		// From the first page, -1 measures around the own fix instead, with choice 0 for 10 km.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 12)), inRange(first, 0, 47.4979, 19.054));
	}

	@Test
	public void showOnListPageAsksForTheOwnLocationThenOrdersTheDynamicList() throws Exception {
		// GPS on without the permission: showOnListPage has to request it before it starts the
		// list.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MyContentViewActivity place = AppDriver.page(3);
		ContentPagesTest.plugin(place).showOnListPage(130);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(place).getLastRequestedPermission().requestedPermissions[0]);
		// the permission request is the only screen started so far
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(place).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(place).peekNextStartedActivity());
		locationOn();
		place.onRequestPermissionsResult(231, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		fix(47.6694, 19.0757);
		Intent intent = shadowOf(place).peekNextStartedActivity();
		// After the grant and the fix, the dynamic list is started with ordering 9999.
		assertEquals(9999, intent.getIntExtra("content_ordering_id", 0));
		String html = AppDriver.html((MyContentViewActivity) AppDriver.next(place));
		assertEquals("210", items(html).get(0));
		// Item 210 comes first at "0 m", since the fix lies on its stored coordinates.
		assertEquals("0 m", ContentPagesTest.attrs(html, "li .distance", null).get(0));
	}
}
