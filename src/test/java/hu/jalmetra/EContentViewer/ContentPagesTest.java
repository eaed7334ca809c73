/*
 * Robolectric tests of the content pages, each begun from a fresh install through AppDriver. A
 * page is opened by intent, or by calling the MyPlugin JavaScript bridge the way the page's links
 * would; the activity it starts is built with AppDriver.next, and its loaded HTML is parsed with
 * Jsoup and checked through CSS selectors. ListPagesTest's reload, locationOn and fix drive
 * orderings and GPS fixes, and ListPagesTest reuses plugin and attrs from here, so the two classes
 * share these helpers. Menus and dialogs are checked through their views and Robolectric's
 * shadows.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.HCAboutActivity;
import hu.jalmetra.EContentViewer.Activity.HCSettings;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.HungaryCard.R;

/** The first page's menu, the supplier list and page, favourites, packs, outlets. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

	@Before
	public void setUp() throws Exception {
		// Reset must run first: it clears every static non-final field named instance (except ones
		// typed as ApplicationContext) plus the selected card and own location, so install works
		// on this test's context rather than the previous test's.
		AppDriver.reset();
		AppDriver.install();
	}

	/**
	 * Looks up the object the page registered on its web view under the name MyPlugin; the cast
	 * assumes the page registered that class under this name.
	 */
	static MyPlugin plugin(MyContentViewActivity a) {
		return (MyPlugin) shadowOf(a.appView).getJavascriptInterface("MyPlugin");
	}

	/** The supplier list (150) of the given suppliers, as the search results open it. */
	static ActivityController<MyContentViewActivity> supplierListController(Integer... ids) throws Exception {
		// Unlike AppDriver.page, this intent carries no PageType extra, only ContentID 150 and the
		// supplier ids as an Integer ArrayList under result_ids.
		Intent intent = new Intent(AppDriver.app(), MyContentViewActivity.class).putExtra("ContentID", 150)
				.putIntegerArrayListExtra("result_ids", new ArrayList<Integer>(Arrays.asList(ids)));
		// The controller is returned so that a caller can drive lifecycle steps later, as the
		// favourites test does with pause and resume.
		ActivityController<MyContentViewActivity> c = Robolectric.buildActivity(MyContentViewActivity.class, intent).setup();
		// Waits here until the web view has loaded HTML, so every caller gets a page that has
		// already rendered.
		AppDriver.html(c.get());
		return c;
	}

	static MyContentViewActivity supplierList(Integer... ids) throws Exception {
		return supplierListController(ids).get();
	}

	/**
	 * With attr null each match contributes its text, otherwise the value of that attribute, in
	 * document order; e.g. attrs(html, "li[supplier_id]", "supplier_id") gives ["1", "2", ...].
	 */
	static List<String> attrs(String html, String selector, String attr) {
		List<String> list = new ArrayList<String>();
		for (Element e : Jsoup.parse(html).select(selector))
			list.add(attr == null ? e.text() : e.attr(attr));
		return list;
	}

	static List<String> ids(String... ids) {
		return Arrays.asList(ids);
	}

	@Test
	public void supplierListShowsItemsInEachOrderingAndOpensTheSupplierPage() throws Exception {
		// The ids are passed in reverse, so the ascending order asserted below must come from the
		// page's own ordering, not from the intent.
		MyContentViewActivity list = supplierList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
		String html = AppDriver.html(list);
		List<String> byName = attrs(html, "li[supplier_id]", "supplier_id");
		assertEquals(ids("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), byName);
		Element first = Jsoup.parse(html).selectFirst("li[supplier_id=1]");
		assertTrue(first.selectFirst(".icon img").attr("src").endsWith("/93/files/101.png"));
		assertEquals("Budapest, Október 6. utca 12.", first.selectFirst(".text").text());
		assertEquals("tel:+36 1 234 0001", first.selectFirst("a").attr("href"));
		assertEquals("15%", first.selectFirst(".pack.hc .szazalek").text());
		assertEquals("20%", first.selectFirst(".pack.basic .szazalek").text());
		// a supplier of both cards: the values of all four packs
		assertEquals(ids("20%", "5%", "10%", "15%"), attrs(html, "li[supplier_id=6] .szazalek", null));
		// Without a location fix the items carry no distance element.
		assertTrue(first.select(".distance").isEmpty());

		// by city (-5)
		html = ListPagesTest.reload(list, () -> plugin(list).createWithLinkOrderType(-5));
		List<String> byCity = attrs(html, "li[supplier_id]", "supplier_id");
		List<String> cities = new ArrayList<String>();
		// The city is the text before the first comma, e.g. "Budapest, Október 6. utca 12." gives
		// "Budapest".
		for (Element li : Jsoup.parse(html).select("li[supplier_id]"))
			cities.add(li.selectFirst(".text").text().split(",")[0]);
		List<String> sorted = new ArrayList<String>(cities);
		Collections.sort(sorted);
		assertEquals(sorted, cities);
		assertEquals(12, byCity.size());
		// Only checks that the order differs from the name ordering; ties among equal cities are
		// not pinned.
		assertNotEquals(byName, byCity);

		// by distance from the own location (-1 on a list: 9999), after a fix in Szentendre
		ListPagesTest.locationOn();
		// The ordering is requested first and the fix is simulated afterwards, so the page is
		// waiting for a location when the fix arrives.
		html = ListPagesTest.reload(list, () -> {
			plugin(list).createWithLinkOrderType(-1);
			ListPagesTest.fix(47.6694, 19.0757);
		});
		List<String> byDistance = attrs(html, "li[supplier_id]", "supplier_id");
		assertEquals("10", byDistance.get(0));
		assertEquals("9", byDistance.get(11));
		double last = -1;
		for (String d : attrs(html, "li[supplier_id] .distance", null)) {
			// Puts both units into km: "1,2 km" becomes 1.2, and "350 m" becomes "350e-3", which
			// parses to 0.35.
			double km = Double.parseDouble(d.replace(',', '.').replace(" km", "").replace(" m", "e-3"));
			assertTrue(d, km >= last);
			last = km;
		}
		// The last (farthest) supplier lies over 70 km from the fix.
		assertTrue(last > 70);

		// a tap on an item opens the supplier page with the selected card's discounts
		MyApplicationContext.selectedCardId = 2;
		plugin(list).navigateSupplierContent("5");
		MyContentViewActivity page = (MyContentViewActivity) AppDriver.next(list);
		assertEquals(5, page.mProviderId);
		Document doc = Jsoup.parse(AppDriver.html(page));
		assertEquals("Erzsébet Bisztró", doc.selectFirst("h1").text());
		assertEquals("Plusz kártya: 5% kedvezmény", doc.selectFirst(".sale").text());
		assertEquals("5%", doc.selectFirst(".pack.plus").text());
		assertEquals("10%", doc.selectFirst(".pack.voucher").text());
		// The hc pack gives nothing for this supplier under card 2, so its element is empty.
		assertEquals("", doc.selectFirst(".pack.hc").text());
		assertTrue(doc.selectFirst(".text").text().contains("(Budapest)"));
		assertEquals("tel:+36 1 234 0005", doc.selectFirst(".phone a").attr("href"));

		// a supplier with no street address stored: its list item and page still render
		DatabaseHandler.getInstance(AppDriver.app()).getDb().execSQL("UPDATE supplier SET address=NULL WHERE id=5");
		MyContentViewActivity noStreet = supplierList(5);
		assertEquals(ids("5"), attrs(AppDriver.html(noStreet), "li[supplier_id]", "supplier_id"));
		plugin(noStreet).navigateSupplierContent("5");
		assertEquals("Erzsébet Bisztró", Jsoup.parse(AppDriver.html((MyContentViewActivity) AppDriver.next(noStreet))).selectFirst("h1").text());
	}

	@Test
	public void favouritesAreAddedRemovedMarkedListedAndShared() throws Exception {
		// Content 100 is the first page; with no favourites yet, showFavourites shows a notice
		// instead of a list.
		MyContentViewActivity first = AppDriver.page(100);
		plugin(first).showFavourites();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(AppDriver.app().getString(R.string.msg_no_favs),
				((TextView) notice.findViewById(R.id.dlg_question)).getText().toString());
		// The notice has only the positive button; the negative one is hidden.
		assertEquals(View.GONE, notice.findViewById(R.id.dlg_negative_btn).getVisibility());
		notice.findViewById(R.id.dlg_positive_btn).performClick();
		assertFalse(notice.isShowing());
		// Closing the notice starts no activity.
		assertEquals(null, shadowOf(first).getNextStartedActivity());

		// Content 5 is a page that lists supplier 5; the supplier page is reached from there.
		plugin(first).linkMe("5");
		MyContentViewActivity place = (MyContentViewActivity) AppDriver.next(first);
		plugin(place).navigateSupplierContent("5");
		MyContentViewActivity page = (MyContentViewActivity) AppDriver.next(place);
		assertTrue(AppDriver.html(page).contains("id=\"fav\" class=\"kedvencek-gomb\""));
		plugin(page).addFavourite();
		// Settle lets the work started by addFavourite finish before the preference and the toast
		// are read.
		AppDriver.settle();
		assertTrue(MyPreferences.isFavouritePage(page, 5));
		assertEquals(AppDriver.app().getString(R.string.msg_fav_added), ShadowToast.getTextOfLatestToast());
		// On the open page the mark is changed by JavaScript loaded as a URL, not by new HTML; the
		// reload below checks that the rebuilt HTML has it too.
		assertTrue(shadowOf(page.appView).getLastLoadedUrl().contains("\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\")"));
		assertTrue(ListPagesTest.reload(page, page::refreshContent).contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));

		// share: name, then postcode, city and address
		plugin(page).shareIt();
		// The share goes through a chooser, which wraps the actual ACTION_SEND intent under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Name on the first line, then postcode, city and street on the second.
		assertEquals("Erzsébet Bisztró\n1073 Budapest, Erzsébet körút 9.", send.getStringExtra(Intent.EXTRA_TEXT));

		// the mark on a list is set when the list comes back to the front
		ActivityController<MyContentViewActivity> back = supplierListController(3, 5);
		// Pause then resume brings the list back to the front, which is when it marks supplier 5
		// through the element id "5fav".
		MyContentViewActivity list = back.pause().resume().get();
		assertTrue(shadowOf(list.appView).getLastLoadedUrl().contains("\"5fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\")"));

		plugin(first).showFavourites();
		// With a favourite stored, showFavourites starts a list page instead of showing the
		// notice.
		MyContentViewActivity favs = (MyContentViewActivity) AppDriver.next(first);
		assertEquals(ids("5"), attrs(AppDriver.html(favs), "li[supplier_id]", "supplier_id"));

		plugin(page).removeFavourite();
		AppDriver.settle();
		assertFalse(MyPreferences.isFavouritePage(page, 5));
		assertEquals(AppDriver.app().getString(R.string.msg_fav_removed), ShadowToast.getTextOfLatestToast());
		// Removing sets the button's class back to the plain kedvencek-gomb.
		assertTrue(shadowOf(page.appView).getLastLoadedUrl().contains("\"kedvencek-gomb\")"));
	}

	@Test
	public void packListOpensThePackTappedWithItsDiscountsBySupplier() throws Exception {
		// a name that sorts first although its discount comes last in the data
		DatabaseHandler.getInstance(AppDriver.app()).getDb()
				.execSQL("UPDATE discount_value SET supplier_name='Aranyhal Büfé' WHERE discount_pack_id=3 AND discount_id=18");
		// Content 160 is the pack list; the rename above makes supplier 12's row sort first by
		// name.
		MyContentViewActivity packs = AppDriver.page(160);
		String html = AppDriver.html(packs);
		assertEquals(ids("1", "2", "3", "4"), attrs(html, "li[pack_id]", "pack_id"));
		assertEquals("Plus csomag", attrs(html, "li[pack_id=3] .title", null).get(0));
		plugin(packs).navigatePackContent("3");
		MyContentViewActivity pack = (MyContentViewActivity) AppDriver.next(packs);
		Document doc = Jsoup.parse(AppDriver.html(pack));
		assertEquals("Plus csomag", doc.selectFirst("h1").text());
		assertTrue(doc.selectFirst(".description").text().startsWith("A Plusz kártya"));
		// Supplier 12 leads because of its new name, which shows the pack page sorts by supplier
		// name rather than by the order of the data.
		assertEquals(ids("12", "5", "6", "7", "8", "9", "10", "11"), attrs(doc.html(), "li[supplier_id]", "supplier_id"));
		assertEquals("Aranyhal Büfé", doc.selectFirst("li .title").text());
		assertEquals("2 alkalommal", doc.selectFirst("li[supplier_id=5] .count").text());
		// A discount with no count shows an empty .count element.
		assertEquals("", doc.selectFirst("li[supplier_id=6] .count").text());
		// the pack's own value, not the discount's text
		assertEquals("5% kedvezmény a teljes árból", doc.selectFirst("li[supplier_id=5] .text").text());
	}

	@Test
	public void salesOutletsShowAddressPhoneAndProducts() throws Exception {
		// Content 170 lists the sales outlets, each li carrying a dealer_id.
		Document doc = Jsoup.parse(AppDriver.html(AppDriver.page(170)));
		assertEquals(ids("1", "2", "3"), attrs(doc.html(), "li[dealer_id]", "dealer_id"));
		Element first = doc.selectFirst("li[dealer_id=1]");
		assertEquals("Központi Ügyfélszolgálat", first.selectFirst(".title").text());
		assertEquals("1054 Budapest, Szabadság tér 7.", first.selectFirst(".address a").text());
		assertEquals("tel:+36 1 300 1000", first.selectFirst(".text a").attr("href"));
		assertEquals(2, first.select(".products img").size());
		// Dealer 3 has a single product, shown with an image from the app's assets.
		assertEquals("file:///android_asset/hc_basic_ikon.jpg",
				doc.selectFirst("li[dealer_id=3] .products img").attr("src"));
		assertEquals(1, doc.select("li[dealer_id=3] .products img").size());
	}

	/**
	 * A tap on btnMenu opens the menu; the titles are read from each child row's tv_title in
	 * display order.
	 */
	private static List<String> openMenu(Activity a) {
		a.findViewById(R.id.btnMenu).performClick();
		ViewGroup items = (ViewGroup) a.findViewById(R.id.menuLayout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			titles.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		return titles;
	}

	/**
	 * Taps the row at this index among the menu layout's children; the caller must have opened the
	 * menu first.
	 */
	private static void tapMenu(Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.menuLayout)).getChildAt(index).performClick();
	}

	@Test
	public void firstPageMenuOpensSettingsAboutAndConfirmsExit() throws Exception {
		MyContentViewActivity first = AppDriver.page(100);
		// The first page hides its back button.
		assertEquals(View.GONE, first.findViewById(R.id.btnBack).getVisibility());
		assertEquals(ids("Settings", "About", "Exit"), openMenu(first));
		assertTrue(first.getMenuHelper().isMenuOpen);

		tapMenu(first, 0);
		assertFalse(first.getMenuHelper().isMenuOpen);
		// Settings is started for a result with request code 1001, which the page's result handler
		// answers.
		ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(HCSettings.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1001, settings.requestCode);
		// the font size chosen there is applied to the page when the settings answer
		MyPreferences.saveFontSize(first, 150);
		String html = ListPagesTest.reload(first,
				() -> shadowOf(first).receiveResult(settings.intent, Activity.RESULT_OK, null));
		// The saved 150 becomes the web view's text zoom.
		assertEquals(150, first.appView.getSettings().getTextZoom());
		assertTrue(html.contains("Kedvezménykártya"));

		openMenu(first);
		tapMenu(first, 1);
		assertEquals(HCAboutActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		openMenu(first);
		tapMenu(first, 2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(AppDriver.app().getString(R.string.msg_confirm_exit),
				((TextView) confirm.findViewById(R.id.dlg_question)).getText().toString());
		// (its Exit ends the process with System.exit, which a test cannot take)
		confirm.findViewById(R.id.dlg_negative_btn).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(first.isFinishing());
	}

	@Test
	public void backAndHomeLeadToTheFirstPage() throws Exception {
		MyContentViewActivity list = supplierList(1, 2);
		// a list's header button is "home"
		list.findViewById(R.id.btnMenu).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(100, home.getIntExtra("ContentID", 0));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		plugin(list).backToFirstPage();
		assertEquals(100, shadowOf(list).getNextStartedActivity().getIntExtra("ContentID", 0));
		// Back only finishes the list itself.
		list.findViewById(R.id.btnBack).performClick();
		assertTrue(list.isFinishing());
	}
}
