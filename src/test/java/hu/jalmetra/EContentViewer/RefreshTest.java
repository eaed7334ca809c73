/*
 * Tests the refresh of the discount data on SearchActivity, SearchPageActivity and HCSettings.
 * setUp sends AsyncTask work into the tasks list and renames supplier 1 to "Régi", so a successful
 * refresh shows as the name returning. download checks the download dialog, runs the one queued
 * task and checks that the dialog closed. The tests cover a Wi-Fi refresh, a failed refresh
 * against a stopped TestServer, and the offline, mobile and Wi-Fi branches on each of the three
 * screens.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hu.jalmetra.EContentViewer.Activity.HCSettings;
import hu.jalmetra.EContentViewer.Activity.SearchActivity;
import hu.jalmetra.EContentViewer.Activity.SearchPageActivity;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog3;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.HungaryCard.R;

/**
 * The refresh of the discount data on the search screens and in the settings: the connection
 * branches, the progress dialog, the replaced tables and a failed refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	/** The background work the screens start, run by the test when it chooses. */
	private final List<Runnable> tasks = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
		// Tasks only queue and never run on their own, so the test can check that exactly one is
		// queued and decide when it runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Marks supplier 1 so that only a completed refresh restores its name.
		DatabaseHandler.getInstance(AppDriver.app()).getDb().execSQL("UPDATE supplier SET name='Régi' WHERE id=1");
	}

	static String supplier1() {
		Cursor c = DatabaseHandler.getInstance(AppDriver.app()).getDb().rawQuery("SELECT name FROM supplier WHERE id=1", null);
		try {
			// Assumes supplier 1 exists; setUp has just updated that row.
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** A download has just started with its progress dialog; runs it to its end. */
	private MyDownloadDialog download(Activity a) {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDownloadDialog);
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.download), text(d, R.id.dlg_title));
		assertEquals(a.getString(R.string.msg_download_discounts), text(d, R.id.dlg_message));
		// Exactly one task per refresh is expected; removing it leaves the list empty for the next
		// check.
		assertEquals(1, tasks.size());
		tasks.remove(0).run();
		idle();
		assertFalse(d.isShowing());
		return (MyDownloadDialog) d;
	}

	@Test
	public void wifiRefreshOnSearchActivity() throws Exception {
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		Activity s = AppDriver.start(SearchActivity.class, new Intent().putExtra("lang", "hu"));
		TextView label = s.findViewById(R.id.tv_refresh_date);
		// The label is cleared so the assertion proves that the refresh rewrote it.
		label.setText("");
		long started = System.currentTimeMillis();
		s.findViewById(R.id.bt_refresh).performClick();
		MyDownloadDialog d = download(s);

		// the dialog followed the download's broadcasts: its last title and the rows' progress
		assertEquals(s.getString(R.string.data_processing), text(d, R.id.dlg_title));
		assertTrue(((ProgressBar) d.findViewById(R.id.dlg_progress)).getProgress() > 0);
		assertEquals("Arany Kanál Étterem", supplier1());
		long finished = MyPreferences.getLastUpdate(s);
		// The stored update time must not be earlier than the click.
		assertTrue(finished >= started);
		// The label shows the stored time as "yyyy-MM-dd HH:mm" in the default locale.
		assertEquals(s.getString(R.string.last_update) + " "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(finished)),
				label.getText().toString());
	}

	@Test
	public void failedRefreshKeepsOldData() throws Exception {
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		Activity s = AppDriver.start(SearchActivity.class, new Intent().putExtra("lang", "hu"));
		// With the server stopped the download fails; the finally block restarts it even when an
		// assertion throws.
		TestServer.stop();
		try {
			s.findViewById(R.id.bt_refresh).performClick();
			download(s);
		} finally {
			TestServer.start();
		}
		assertEquals("Régi", supplier1());
		// Both the supplier name and the three region rows survive the failed refresh.
		assertEquals(3, RegionDAO.getInstance(AppDriver.app()).selectAll().size());
	}

	/** Offline, mobile data (not allowed / allowed) and Wi-Fi, on each screen with a refresh. */
	@Test
	public void connectionBranches() throws Exception {
		Intent intent = new Intent().putExtra("lang", "hu");
		// Settings is started first and kept, because its mobile data checkbox is toggled during
		// each screen's turn.
		HCSettings settings = AppDriver.start(HCSettings.class, intent);
		Activity[] screens = { AppDriver.start(SearchActivity.class, intent),
				AppDriver.start(SearchPageActivity.class, intent), settings };
		// Each button belongs to the screen at the same index.
		int[] buttons = { R.id.bt_refresh, R.id.iv_refresh, R.id.bt_download_data };
		for (int i = 0; i < screens.length; i++) {
			Activity a = screens[i];

			AppDriver.network(-1);
			a.findViewById(buttons[i]).performClick();
			idle();
			Dialog offline = ShadowDialog.getLatestDialog();
			// Offline gives HCNetCheckDialog3: its settings button opens the Wi-Fi picker, and
			// Again closes it and starts the download.
			assertTrue(offline instanceof HCNetCheckDialog3);
			offline.findViewById(R.id.dlg_settings_btn).performClick();
			assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(a).getNextStartedActivity().getAction());
			offline.findViewById(R.id.dlg_again_btn).performClick();
			assertFalse(offline.isShowing());
			download(a);

			AppDriver.network(ConnectivityManager.TYPE_MOBILE);
			a.findViewById(buttons[i]).performClick();
			idle();
			Dialog mobile = ShadowDialog.getLatestDialog();
			// Mobile data that is not allowed gives HCNetCheckDialog2: its exit button closes it
			// without queuing a task, and a second tap's download button starts the download.
			assertTrue(mobile instanceof HCNetCheckDialog2);
			assertEquals(a.getString(R.string.msg_mobile_data), text(mobile, R.id.dlg_message));
			mobile.findViewById(R.id.dlg_settings_btn).performClick();
			assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(a).getNextStartedActivity().getAction());
			mobile.findViewById(R.id.dlg_exit_btn).performClick();
			assertFalse(mobile.isShowing());
			assertTrue(tasks.isEmpty());
			a.findViewById(buttons[i]).performClick();
			idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.dlg_download_btn).performClick();
			download(a);

			// mobile data allowed in the settings: the download starts at once
			settings.findViewById(R.id.cbYesForMobileData).performClick();
			a.findViewById(buttons[i]).performClick();
			download(a);
			// The checkbox is toggled back so the next screen starts again with mobile data not
			// allowed.
			settings.findViewById(R.id.cbYesForMobileData).performClick();

			AppDriver.network(ConnectivityManager.TYPE_WIFI);
			// On Wi-Fi the download starts with no question.
			a.findViewById(buttons[i]).performClick();
			download(a);
		}
		// After all the refreshes, supplier 1 has its downloaded name again.
		assertEquals("Arany Kanál Étterem", supplier1());
	}
}
