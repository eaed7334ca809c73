/*
 * Tests the news feed reached from the first page, content 100. news() taps createWithRSS through
 * the page's MyPlugin interface. itemList goes online, checks the feed url and language carried by
 * the intent, follows into HCRSSFeedItemListActivity and waits for its three-item adapter. The
 * package-visible static helpers read rows, open summaries, read views and format expected dates.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Locale;

import hu.jalmetra.EContentViewer.Activity.HCFeedSummaryActivity;
import hu.jalmetra.EContentViewer.Activity.HCRSSFeedItemListActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.HungaryCard.R;

/** The news feed from the first page's link, its items and an item's summary. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private MyContentViewActivity first;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
		// Every test starts from page 100, which also serves as the home target checked in the
		// summary.
		first = AppDriver.page(100);
	}

	private void news() throws Exception {
		((MyPlugin) shadowOf(first.appView).getJavascriptInterface("MyPlugin")).createWithRSS();
		AppDriver.settle();
	}

	/** The feed's item list as the link opens it, once the feed has loaded. */
	private HCRSSFeedItemListActivity itemList() throws Exception {
		// Wi-Fi must be set before the tap; the offline test shows that without a connection
		// nothing is started.
		AppDriver.network(ConnectivityManager.TYPE_WIFI);
		news();
		Intent intent = shadowOf(first).peekNextStartedActivity();
		assertEquals("rss/news_hu.xml", intent.getStringExtra("url"));
		assertEquals("hu", intent.getStringExtra("lang"));
		final HCRSSFeedItemListActivity list = (HCRSSFeedItemListActivity) AppDriver.next(first);
		// The adapter is set only once the feed has loaded, so the test polls for it.
		AppDriver.until(() -> list.getListAdapter() != null);
		assertEquals(3, list.getListAdapter().getCount());
		return list;
	}

	static String row(HCRSSFeedItemListActivity list, int position, int id) {
		ListView lv = list.getListView();
		// With a null convertView a new row is built for the position, so rows can be read whether
		// or not they are laid out.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static HCFeedSummaryActivity open(HCRSSFeedItemListActivity list, int position) throws Exception {
		shadowOf(list.getListView()).performItemClick(position);
		return (HCFeedSummaryActivity) AppDriver.next(list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String date(String isoDate) {
		// Expected text uses a MEDIUM date and a SHORT time in Hungarian; the ISO offset is
		// applied by converting to an Instant, so the time shown follows the JVM's default zone.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale("hu"))
				.format(Date.from(OffsetDateTime.parse(isoDate).toInstant()));
	}

	@Test
	public void feedItemsAndSummary() throws Exception {
		HCRSSFeedItemListActivity list = itemList();
		assertEquals("Új elfogadóhelyek Budapesten", row(list, 0, R.id.rss_item_title));
		assertEquals(date("2024-06-03T09:30+02:00"), row(list, 0, R.id.rss_item_date));
		assertEquals("Nyári kedvezmények", row(list, 1, R.id.rss_item_title));
		assertEquals(date("2024-06-01T12:00+02:00"), row(list, 1, R.id.rss_item_date));
		// The list view must sit inside the layout whose id is layout.
		assertEquals(R.id.layout, ((View) list.getListView().getParent()).getId());

		HCFeedSummaryActivity summary = open(list, 0);
		assertEquals("Új elfogadóhelyek Budapesten", text(summary, R.id.rss_summary_title));
		assertEquals(date("2024-06-03T09:30+02:00"), text(summary, R.id.rss_summary_date));
		assertEquals("Tizenkét új elfogadóhely csatlakozott a programhoz.", text(summary, R.id.rss_summary_description).trim());
		assertEquals("https://example.org/hirek/1", text(summary, R.id.rss_summary_link));
		// The image URL reaches the summary only as the imgUrl extra.
		assertEquals("https://example.org/kepek/hir1.jpg", summary.getIntent().getStringExtra("imgUrl"));

		// the app's header: home opens the first page, back closes the summary
		summary.findViewById(R.id.btnMenu).performClick();
		Intent home = shadowOf(summary).getNextStartedActivity();
		assertEquals(MyContentViewActivity.class.getName(), home.getComponent().getClassName());
		// Home must open the first page, content 100.
		assertEquals(100, home.getIntExtra("ContentID", 0));
		summary.findViewById(R.id.btnBack).performClick();
		assertTrue(summary.isFinishing());
	}

	@Test
	public void itemsWithoutImageOrDate() throws Exception {
		HCRSSFeedItemListActivity list = itemList();
		// The third item has no date, so its row's date text is empty.
		assertEquals("", row(list, 2, R.id.rss_item_date));

		HCFeedSummaryActivity noImage = open(list, 1);
		// Item 1 has no image: the image view is hidden while its date stays visible.
		assertEquals(View.GONE, noImage.findViewById(R.id.rss_summary_image).getVisibility());
		assertEquals(View.VISIBLE, noImage.findViewById(R.id.rss_summary_date).getVisibility());

		HCFeedSummaryActivity noDate = open(list, 2);
		assertEquals("Kártyacsere", text(noDate, R.id.rss_summary_title));
		// Item 2 has no date, so the summary hides its date view.
		assertEquals(View.GONE, noDate.findViewById(R.id.rss_summary_date).getVisibility());
	}

	@Test
	public void offline() throws Exception {
		// With no network, the tap shows the Wi-Fi toast and starts no activity.
		AppDriver.network(-1);
		news();
		assertEquals(first.getString(R.string.msg_wifi_need), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());
	}
}
