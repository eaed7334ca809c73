/*
 * Tests ordering the dynamic list by the user's own location. setUp installs the app through
 * AppDriver and enables the GPS provider on the shadow location manager kept in gps. Each flow
 * test opens page 130 and taps the ordering through the page's MyPlugin JavaScript interface with
 * createWithLinkOrderType(-1). It then answers the permission request, feeds simulated fixes and
 * polls the page HTML until the list items' ids come out in distance order. The last test checks
 * LocationHelper.isBetterLocation directly against hand-built fixes.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Util.LocationHelper;
import hu.jalmetra.HungaryCard.R;

/** The own location (HCMyLocation) behind the dynamic list's ordering by distance. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Tests feed fixes and inspect the registered listeners through this field; setUp rebinds it
	 * after the reset to the location manager of the newly installed app.
	 */
	private ShadowLocationManager gps;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
		LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
		gps = shadowOf(lm);
		// GPS is on by default so a granted request goes on to wait for a fix; the denied test
		// switches it off itself.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void orderingByOwnLocationAsksPermissionThenWaitsForTheFix() throws Exception {
		final MyContentViewActivity list = AppDriver.page(130);
		ShadowActivity.PermissionsRequest asked = askOwnLocation(list);
		// Only the granted result, delivered through onRequestPermissionsResult, starts the wait
		// for a fix.
		grant(list, asked, PackageManager.PERMISSION_GRANTED);

		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must already be showing before any fix arrives, and it must close
		// once the list has been reordered.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		gps.simulateLocation(at(47.5966, 19.3552)); // Gödöllő
		// Polls until item 207 is first, which shows that the list has been ordered by distance
		// from the simulated fix.
		AppDriver.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !order(list).isEmpty() && order(list).get(0).equals("207");
			}
		});
		assertFalse(progress.isShowing());
		List<String> order = order(list);
		assertEquals(10, order.size()); // the nearest ten; the farthest, Székesfehérvár, comes on scroll
		// Item 209 comes first when the fix is at Székesfehérvár in the retry test, so here it
		// must fall outside the first ten.
		assertFalse(order.contains("209"));
		// Every rendered item must have its distance placeholder replaced.
		assertFalse(AppDriver.html(list).contains("@DISTANCE@"));
	}

	@Test
	public void timeoutWithoutFixOffersRetry() throws Exception {
		final MyContentViewActivity list = AppDriver.page(130);
		// The permission is granted up front, so the tap goes straight to tracking and makes no
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MyPlugin plugin = (MyPlugin) shadowOf(list.appView).getJavascriptInterface("MyPlugin");
		plugin.createWithLinkOrderType(-1);
		AppDriver.settle();
		// the tracking counts one-second ticks up to 30: only the last ticks are waited for
		final HCMyLocation tracking = (HCMyLocation) gps.getLocationUpdateListeners().get(0);
		AppDriver.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll raises a lower counter back to 28, so only the last ticks before 30
				// remain, whichever tick runs in between.
				if (tracking.mLocationTime < 28)
					tracking.mLocationTime = 28;
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.question_text) != null && d.isShowing();
			}
		});
		Dialog notFound = ShadowDialog.getLatestDialog();
		assertEquals(AppDriver.app().getString(R.string.msg_location_notfound),
				((TextView) notFound.findViewById(R.id.question_text)).getText().toString());
		// After the timeout the tracking must have removed its listener.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());

		notFound.findViewById(R.id.positive_btn).performClick(); // retry
		AppDriver.settle();
		assertFalse(notFound.isShowing());
		// The retry must register exactly one listener again, not add to an old one.
		assertEquals(1, gps.getLocationUpdateListeners().size());
		gps.simulateLocation(at(47.186, 18.4221)); // Székesfehérvár
		AppDriver.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !order(list).isEmpty() && order(list).get(0).equals("209");
			}
		});
	}

	@Test
	public void deniedPermissionOrGpsOffGetsNoFix() throws Exception {
		MyContentViewActivity list = AppDriver.page(130);
		// denied: nothing waits for a fix
		grant(list, askOwnLocation(list), PackageManager.PERMISSION_DENIED);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(gps.getLocationUpdateListeners().isEmpty());

		// granted, GPS off: the settings question, whose Yes opens the location settings
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Granting here with GPS off must lead to the settings question and not to tracking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		((MyPlugin) shadowOf(list.appView).getJavascriptInterface("MyPlugin")).createWithLinkOrderType(-1);
		AppDriver.settle();
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals(AppDriver.app().getString(R.string.msg_location_settings_question),
				((TextView) question.findViewById(R.id.dlg_question)).getText().toString());
		// Tracking must not start while the provider is off.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		question.findViewById(R.id.dlg_positive_btn).performClick();
		// The question's Yes button must start the system location source settings screen.
		Intent settings = shadowOf(list).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}

	@Test
	public void betterLocationRules() {
		// The helper is built with null; only isBetterLocation is called on it.
		LocationHelper helper = new LocationHelper(null);
		// Reference fix: gps, time 100,000,000 ms, accuracy 50 m. Being 121 s newer or older
		// decides on its own. A fix that is newer but 150 m less accurate (200) still wins from
		// the same provider and loses from another. At 201 m less accurate (251) it loses even
		// from the same provider.
		Location held = fix("gps", 100_000_000L, 50);
		assertTrue(helper.isBetterLocation(held, null)); // any fix beats none
		assertTrue(helper.isBetterLocation(fix("network", held.getTime() + 121_000, 1000), held)); // much newer
		assertFalse(helper.isBetterLocation(fix("gps", held.getTime() - 121_000, 1), held)); // much older
		assertTrue(helper.isBetterLocation(fix("network", held.getTime() - 60_000, 20), held)); // more accurate
		assertTrue(helper.isBetterLocation(fix("network", held.getTime() + 1_000, 50), held)); // newer, as accurate
		assertFalse(helper.isBetterLocation(fix("gps", held.getTime() - 1_000, 50), held)); // older, as accurate
		assertTrue(helper.isBetterLocation(fix("gps", held.getTime() + 1_000, 200), held)); // newer, less, same provider
		assertFalse(helper.isBetterLocation(fix("network", held.getTime() + 1_000, 200), held)); // ... other provider
		assertFalse(helper.isBetterLocation(fix("gps", held.getTime() + 1_000, 251), held)); // much less accurate
	}

	/** Taps the list's ordering by own location without the permission: the app asks for it. */
	private static ShadowActivity.PermissionsRequest askOwnLocation(MyContentViewActivity list) throws Exception {
		((MyPlugin) shadowOf(list.appView).getJavascriptInterface("MyPlugin")).createWithLinkOrderType(-1);
		AppDriver.settle();
		ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
		// The request's first permission must be fine location, the one that the tests grant and
		// deny.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		return asked;
	}

	/** The user's answer, as the system hands it back. */
	private static void grant(MyContentViewActivity list, ShadowActivity.PermissionsRequest asked, int result)
			throws Exception {
		// The permission is granted in the shadow application before the callback runs, so any
		// permission check inside the callback already sees it.
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result });
		AppDriver.settle();
	}

	private static Location at(double lat, double lng) {
		// Stamped with the current time and 10 m accuracy, so the fix counts as fresh and precise.
		Location l = fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis(), 10);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	private static Location fix(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	/** The list items' ids in the order the page shows them. */
	private static List<String> order(MyContentViewActivity list) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Only li elements that carry an id are taken, in document order, which is the order the
		// page shows.
		for (Element li : Jsoup.parse(AppDriver.html(list)).select("li[id]"))
			ids.add(li.id());
		return ids;
	}
}
