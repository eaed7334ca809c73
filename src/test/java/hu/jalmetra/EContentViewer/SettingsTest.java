/*
 * Robolectric tests of the settings screen against the test server, covering the font-size seek
 * bar and its labels, three checkboxes that are stored, push registration, the content update
 * dialogs, deletion of downloaded files, and the about screen. The helpers open the screen with
 * the Hungarian language extra, read views, and poll through AppDriver.until for toasts and
 * dialogs that background work shows later. setUp reports a Wi-Fi network, so tests start online
 * unless they switch the network off themselves.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import hu.jalmetra.EContentViewer.Activity.HCAboutActivity;
import hu.jalmetra.EContentViewer.Activity.HCSettings;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.HCBaseDialog;
import hu.jalmetra.EContentViewer.dialog.HCContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.HungaryCard.R;

/** The settings screen against the stub server, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
	}

	static HCSettings open() {
		// The lang extra is set to "hu" so the screen shows the Hungarian texts the asserts
		// compare.
		return AppDriver.start(HCSettings.class, new Intent().putExtra("lang", "hu"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** The first page's menu item at the index (settings, about, exit). */
	static void menu(MyContentViewActivity page, int index) {
		// The menu button must be clicked first so that menuLayout holds the items that the index
		// selects.
		page.findViewById(R.id.btnMenu).performClick();
		((LinearLayout) page.findViewById(R.id.menuLayout)).getChildAt(index).performClick();
	}

	static void untilToast(final String text) throws Exception {
		// Polls because the toast is posted by background work after the click returns.
		AppDriver.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Dialog untilDialog(final Class<?> cls) throws Exception {
		// Both class and isShowing are checked, since a dialog of the right class that is already
		// dismissed would otherwise end the wait too early.
		AppDriver.until(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void fontSizeFromTheFirstPage() throws Exception {
		MyContentViewActivity page = AppDriver.page(100);
		menu(page, 0);
		// The first page starts settings for a result with request code 1001, and the test starts
		// HCSettings with that same intent.
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(1001, request.requestCode);
		HCSettings s = AppDriver.start(HCSettings.class, request.intent);

		SeekBar bar = s.findViewById(R.id.seekBar);
		// The bar has four steps, 0 to 3, shown by the 90, 100, 110 and 120 labels; progress 1 is
		// the 100 label.
		assertEquals(3, bar.getMax());
		assertEquals(1, bar.getProgress());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// setProgress is wrapped in the listener's start and stop calls, as a real drag would be.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(2);
		drag.onStopTrackingTouch(bar);
		int blue = s.getResources().getColor(R.color.blue_medium);
		int[] labels = { R.id.tv90, R.id.tv100, R.id.tv110, R.id.tv120 };
		for (int i = 0; i < 4; i++)
			assertEquals(i == 2, ((TextView) s.findViewById(labels[i])).getCurrentTextColor() == blue);
		assertEquals(110, MyPreferences.getFontSize(s));

		s.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Handing the result to the page must make it apply the stored size as text zoom, here
		// 110.
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(110, page.appView.getSettings().getTextZoom());

		// a tap on a label stores its step as a drag does
		s = AppDriver.start(HCSettings.class, request.intent);
		// Tapping the 90 label moves the bar to step 0 and stores 90, and finishing still returns
		// RESULT_OK.
		s.findViewById(R.id.tv90).performClick();
		assertEquals(0, ((SeekBar) s.findViewById(R.id.seekBar)).getProgress());
		assertEquals(90, MyPreferences.getFontSize(s));
		s.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void checkBoxesKeepTheirStates() throws Exception {
		int[] boxes = { R.id.cbAutomatedContentUpdate, R.id.cb_events_auto_update, R.id.cbYesForMobileData };
		HCSettings s = open();
		boolean[] before = new boolean[3];
		for (int i = 0; i < 3; i++) {
			before[i] = checked(s, boxes[i]);
			// Each click flips a box from its starting state, whatever that state was.
			s.findViewById(boxes[i]).performClick();
		}
		// The screen is opened twice more, so the states are read back from storage, and reading
		// them once does not change them.
		for (int round = 0; round < 2; round++) {
			s = open();
			for (int i = 0; i < 3; i++)
				assertEquals(!before[i], checked(s, boxes[i]));
		}
		// The mobile-data box is also mirrored in ApplicationContext.isUseMobileData.
		assertEquals(!before[2], ApplicationContext.isUseMobileData());
	}

	@Test
	public void notifications() throws Exception {
		HCSettings s = open();
		CheckBox box = s.findViewById(R.id.cbNotifications);
		assertEquals(s.getString(R.string.notifications_if_not_reg), text(s, R.id.tvNotifications));

		// With network type -1 the app sees no connection, so the click is refused, the box stays
		// unchecked and the internet-needed toast appears.
		AppDriver.network(-1);
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(s.getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());

		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		box.performClick();
		// Registration runs in the background, so the test waits for the success toast before
		// checking the label and the saved channels.
		untilToast(s.getString(R.string.notifications_reg_success));
		assertEquals(s.getString(R.string.notifications_if_reg), text(s, R.id.tvNotifications));
		ArrayList<PushChannel> saved = MyPreferences.getPushChannels(s);
		// Two channels are saved, and the first (id 1) is marked registered.
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(0).getId());
		assertTrue(saved.get(0).isRegistered());

		s = open();
		box = s.findViewById(R.id.cbNotifications);
		assertTrue(box.isChecked());
		assertEquals(s.getString(R.string.notifications_if_reg), text(s, R.id.tvNotifications));
		// Unchecking unregisters, and the first saved channel must then be marked unregistered.
		box.performClick();
		untilToast(s.getString(R.string.notifications_unreg_success));
		assertEquals(s.getString(R.string.notifications_if_not_reg), text(s, R.id.tvNotifications));
		assertFalse(MyPreferences.getPushChannels(s).get(0).isRegistered());
	}

	/** A saved channel the push server does not know answers "0"; a server that is down, no answer. */
	@Test
	public void pushAnswersOtherThanOne() throws Exception {
		// Only channel 9 is saved before the screen opens, so registration is tried for that
		// channel alone.
		PushChannel unknown = new PushChannel();
		unknown.setId(9);
		MyPreferences.savePushChannels(AppDriver.app(), new ArrayList<>(Arrays.asList(unknown)));
		HCSettings s = open();
		s.findViewById(R.id.cbNotifications).performClick();
		// The server's answer "0" is shown as "error: 0", and the channel stays unregistered.
		untilToast("error: 0");
		assertEquals(s.getString(R.string.notifications_if_not_reg), text(s, R.id.tvNotifications));
		assertFalse(MyPreferences.getPushChannels(s).get(0).isRegistered());

		// The server is restarted in finally, so later tests have a server even if the wait fails.
		TestServer.stop();
		try {
			s.findViewById(R.id.cbNotifications).performClick();
			// String.valueOf turns a null toast text into "null", so startsWith cannot throw while
			// no toast has been shown yet.
			AppDriver.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error: java.net."));
		} finally {
			TestServer.start();
		}
		assertEquals(s.getString(R.string.notifications_if_not_reg), text(s, R.id.tvNotifications));
	}

	@Test
	public void contentUpdate() throws Exception {
		// Version 0 lets the server's package count as newer, and the "régi" marker shows later
		// whether content 100 was replaced.
		DatabaseHandler.getInstance(AppDriver.app()).getDb().execSQL("UPDATE project SET version=0");
		DatabaseHandler.getInstance(AppDriver.app()).getDb().execSQL("UPDATE content SET content_start='<p>régi</p>' WHERE id=100");
		// The size is read from the server's package for project 93, and the offer shows it in KiB
		// as bytes / 1024F; for example, 20480 bytes shows as 20.0 through the format.
		int size = new URL(Conn.serverUrl("content/package?project=93")).openStream().readAllBytes().length;
		// paused and resumed before the update: the progress still reaches the dialog
		HCSettings s = Robolectric.buildActivity(HCSettings.class, new Intent().putExtra("lang", "hu")).setup().pause().resume().get();
		s.findViewById(R.id.btnCheckUpdates).performClick();
		Dialog offer = untilDialog(HCContentUpdateDialog.class);
		assertEquals(s.getString(R.string.dlg_update_size, size / 1024F), ((TextView) offer.findViewById(R.id.dlg_size)).getText().toString());
		assertEquals("Frissített tartalom: új elfogadóhelyek és hírek.", ((TextView) offer.findViewById(R.id.dlg_message)).getText().toString());

		offer.findViewById(R.id.dlg_update_btn).performClick();
		// Pressing update must replace the offer with a showing DownloadDialog that carries the
		// content update title.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof DownloadDialog && progress.isShowing());
		assertEquals(s.getString(R.string.title_dialog_content_update), ((TextView) progress.findViewById(R.id.dlg_title)).getText().toString());
		AppDriver.until(() -> !progress.isShowing());
		ProgressBar bar = progress.findViewById(R.id.dlg_progress);
		// When the dialog closes, the bar must be full and non-zero, and the wake lock must be
		// released.
		assertTrue(bar.getProgress() > 0 && bar.getProgress() == bar.getMax());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// then the discount data is refreshed
		final Dialog refresh = untilDialog(MyDownloadDialog.class);
		AppDriver.until(() -> !refresh.isShowing());

		// The project's version becomes 1 once the update is applied.
		assertEquals(1, DatabaseHandler.getInstance(AppDriver.app()).getDb()
				.compileStatement("SELECT version FROM project WHERE id=93").simpleQueryForLong());
		s.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// A fresh first page must show the new text and no longer the old marker.
		String html = AppDriver.html(AppDriver.page(100));
		assertTrue(html.contains("Kedvezménykereső") && !html.contains("régi"));
	}

	@Test
	public void noContentUpdate() throws Exception {
		HCSettings s = open();
		s.findViewById(R.id.btnCheckUpdates).performClick();
		Dialog d = untilDialog(HCBaseDialog.class);
		// The expected text is msg_content_update_not_found formatted with 1.
		assertEquals(String.format(s.getString(R.string.msg_content_update_not_found), 1),
				((TextView) d.findViewById(R.id.dlg_question)).getText().toString());
	}

	@Test
	public void deleteDownloadedFiles() throws Exception {
		// The installed pack records four image paths, and every one of them exists on disk.
		ArrayList<String> packImages = DownloadedFileDAO.getInstance(AppDriver.app()).collectImgPaths();
		assertEquals(4, packImages.size());
		for (String path : packImages)
			assertTrue(new File(path).exists());
		String missing = new File(AppDriver.app().getFilesDir(), "missing.jpg").getPath();
		// A record is added for a file that does not exist, to see how deletion handles it.
		DownloadedFileDAO.getInstance(AppDriver.app()).insert(missing);

		HCSettings s = open();
		s.findViewById(R.id.btnDeleteFiles).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(s.getString(R.string.msg_confirm_delete_files), ((TextView) confirm.findViewById(R.id.dlg_question)).getText().toString());
		confirm.findViewById(R.id.dlg_positive_btn).performClick();
		// The toast reports failure, yet every existing image is gone, and only the record of the
		// absent file is kept.
		assertEquals(s.getString(R.string.msg_delete_files_failed), ShadowToast.getTextOfLatestToast());
		for (String path : packImages)
			assertFalse(new File(path).exists());
		assertEquals(Arrays.asList(missing), DownloadedFileDAO.getInstance(AppDriver.app()).collectImgPaths());
	}

	@Test
	public void about() throws Exception {
		MyContentViewActivity page = AppDriver.page(100);
		menu(page, 1);
		Activity about = AppDriver.next(page);
		assertEquals(HCAboutActivity.class, about.getClass());
		// The version label must read the lbl_app_version text followed by ": 1.0".
		assertEquals(about.getString(R.string.lbl_app_version) + ": 1.0", text(about, R.id.lblVersion));
		// The year is taken from the modification time of the compiled BuildDate class and
		// formatted as a four-digit year followed by a dot.
		long built = new File("target/classes/hu/jalmetra/EContentViewer/Util/BuildDate.class").lastModified();
		assertEquals(DateFormat.format("yyyy.", new Date(built)).toString(), text(about, R.id.about_year));
	}
}
