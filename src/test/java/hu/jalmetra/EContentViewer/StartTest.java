/*
 * Robolectric tests of start-up through SplashActivity with the launcher intent. They cover a
 * first run that downloads the content and opens page 100, later launches that skip the download,
 * an offline first run that asks for the network and retries, a stopped server that gives the
 * download error dialog, and a corrupted index that gives the unknown-error dialog. setUp resets
 * the app and starts the test server, and serverBack starts it again after each test, because one
 * test stops it.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SplashActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.HungaryCard.R;

/** The start through the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		TestServer.start();
	}

	@After
	public void serverBack() throws Exception {
		TestServer.start();
	}

	private static SplashActivity launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home screen launcher sends.
		return Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** Waits until the splash opens the first page, and checks the page it opens. */
	private static void opensFirstPage(final SplashActivity splash) throws Exception {
		// peek only waits for a started activity without taking it, and the get that follows takes
		// it.
		AppDriver.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MyContentViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(100, next.getIntExtra("ContentID", 0));
		assertTrue(splash.isFinishing());
	}

	private static long rows(String table) {
		// The row count of a table in the app's own database.
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(AppDriver.app()).getDb(), table);
	}

	@Test
	public void firstRunDownloadsThenLaterStartsGoStraightToTheFirstPage() throws Exception {
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		SplashActivity splash = launch();
		opensFirstPage(splash);
		// the progress dialog was driven by the download's broadcasts and closed at the end
		assertTrue(ShadowDialog.getShownDialogs().contains(splash.pd));
		// A maximum above 1 shows that the download reported more than one step.
		assertTrue(splash.pd.getMax() > 1);
		assertFalse(splash.pd.isShowing());
		assertTrue(rows("content") > 30);
		// These counts are the server's data: 12 suppliers, 4 packs and 18 discounts.
		assertEquals(12, rows("supplier"));
		assertEquals(4, rows("discount_pack"));
		assertEquals(18, rows("discount"));
		MyContentViewActivity page = (MyContentViewActivity) AppDriver.start(MyContentViewActivity.class,
				new Intent(AppDriver.app(), MyContentViewActivity.class).putExtra("ContentID", 100));
		assertTrue(AppDriver.html(page).contains("Kedvezménykártya"));

		// the version of the app changed since the database was last checked: the check runs once
		assertTrue(ApplicationContext.isNeedToCheckDb());
		// Dialogs are reset, so the pd check for the second launch sees only dialogs shown since
		// then.
		ShadowDialog.reset();
		SplashActivity second = launch();
		opensFirstPage(second);
		// The database check ran on the second launch and cleared the flag, and no progress dialog
		// was shown.
		assertFalse(ApplicationContext.isNeedToCheckDb());
		assertFalse(ShadowDialog.getShownDialogs().contains(second.pd));
		opensFirstPage(launch());
		// A third launch opens the first page too, and the supplier count stays at 12, so nothing
		// is loaded twice.
		assertEquals(12, rows("supplier"));
	}

	@Test
	public void offlineFirstRunAsksForTheNetworkAndRetriesOnceItIsBack() throws Exception {
		AppDriver.network(-1);
		SplashActivity splash = launch();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppDriver.app().getString(R.string.msg_internet_need), shadowOf(dialog).getMessage().toString());
		// The project table is still empty, so nothing was downloaded offline.
		assertEquals(0, rows("project"));

		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's posted work runs only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		// the retry starts the splash again, which now downloads
		SplashActivity again = (SplashActivity) AppDriver.next(splash);
		assertTrue(splash.isFinishing());
		opensFirstPage(again);
		assertEquals(12, rows("supplier"));
	}

	@Test
	public void serverDownGivesTheDownloadErrorDialog() throws Exception {
		TestServer.stop();
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		SplashActivity splash = launch();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppDriver.app().getString(R.string.err_download_content),
				shadowOf(dialog).getMessage().toString());
		// The error leaves the splash where it is, without opening the first page.
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		// The neutral button closes the splash.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void damagedDatabaseGetsTheErrorDialog() throws Exception {
		AppDriver.install();
		// an index whose declared columns are not the ones it holds
		SQLiteDatabase db = DatabaseHandler.getInstance(AppDriver.app()).getDb();
		// SQLite's integrity check can find an index whose stored SQL names a different column
		// than its entries hold, so the index is built on city and its definition is then
		// rewritten through writable_schema.
		db.execSQL("CREATE INDEX ix_city ON supplier(city)");
		db.execSQL("PRAGMA writable_schema=ON");
		db.execSQL("UPDATE sqlite_master SET sql='CREATE INDEX ix_city ON supplier(name)' WHERE name='ix_city'");
		db.execSQL("PRAGMA writable_schema=OFF");
		// The handler is closed and the app reset, so the next launch opens the changed file anew.
		DatabaseHandler.getInstance(AppDriver.app()).close();
		AppDriver.reset();
		SplashActivity splash = launch();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message must start with err_unknown and carry SQLite's report about ix_city.
		assertTrue(message, message.startsWith(AppDriver.app().getString(R.string.err_unknown)));
		assertTrue(message, message.contains("missing from index ix_city"));
		// The check flag stays set, so the check is not marked done after a failure.
		assertTrue(ApplicationContext.isNeedToCheckDb());
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
	}
}
