/*
 * Robolectric tests that open the two search screens the way the first page's link does, by
 * calling createWithNative on the web view's MyPlugin bridge object. They fill in the name field,
 * tick rows in multi-choice dialogs and pick options in single-choice dialogs. Each search opens a
 * supplier list page, and the tests read the supplier ids back out of that page's HTML. Every
 * expected id list is sorted, so the order of the rows on the page does not matter.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SearchActivity;
import hu.jalmetra.EContentViewer.Activity.SearchPageActivity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.HungaryCard.R;

/** The two search screens, opened from the first page, and their results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Each test starts from AppDriver's reset followed by install, so every search runs against
	 * the same installed data whatever earlier tests changed.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.install();
	}

	/** Opens a native screen as the first page's link does. */
	static Activity openFromFirstPage(String key) throws Exception {
		// Content 100 is the first page, and the screen is started through its JavaScript
		// interface rather than by an intent built in the test.
		MyContentViewActivity first = AppDriver.page(100);
		((MyPlugin) shadowOf(first.appView).getJavascriptInterface("MyPlugin")).createWithNative(key);
		// Pending work is run first, so the activity the bridge call starts is already recorded
		// when next reads it.
		AppDriver.settle();
		return AppDriver.next(first);
	}

	/** The supplier ids on the supplier list page the screen opened last. */
	static List<Integer> results(Activity from) throws Exception {
		// A search must open content 150, the supplier list page, so a search that opens anything
		// else fails here instead of giving a wrong id list.
		MyContentViewActivity list = (MyContentViewActivity) AppDriver.next(from);
		assertEquals(150, list.getIntent().getIntExtra("ContentID", 0));
		List<Integer> ids = new ArrayList<>();
		// Ids come from the supplier_id attribute of each li element and are then sorted; a
		// non-numeric attribute would make parseInt throw.
		for (Element li : Jsoup.parse(AppDriver.html(list)).select("li[supplier_id]"))
			ids.add(Integer.parseInt(li.attr("supplier_id")));
		Collections.sort(ids);
		return ids;
	}

	/** The options of the latest single-choice dialog; picks the one given and presses OK. */
	static List<String> choose(String option) {
		// The full option list is returned whatever is picked, so a caller can check what is
		// offered and the result in one step; if no option matches, nothing is clicked and OK is
		// still pressed.
		Dialog d = ShadowDialog.getLatestDialog();
		RadioGroup group = d.findViewById(R.id.radio_group);
		List<String> options = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			options.add(rb.getText().toString());
			if (rb.getText().toString().equals(option))
				rb.performClick();
		}
		d.findViewById(R.id.ok_btn).performClick();
		return options;
	}

	/** Ticks the named rows of the latest multi-choice dialog and presses OK. */
	static void tick(String... names) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list_view);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh (null convertView) and its checkbox clicked only when
			// its text is one of the names; names with no row are ignored, and a click toggles, so
			// a row already ticked would be unticked.
			CheckBox cb = adapter.getView(i, null, list).findViewById(R.id.checkBox1);
			if (Arrays.asList(names).contains(cb.getText().toString()))
				cb.performClick();
		}
		d.findViewById(R.id.ok_btn).performClick();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void searchActivity() throws Exception {
		// The key search_page_native opens SearchActivity, while search_page opens
		// SearchPageActivity in the next test.
		Activity s = openFromFirstPage("search_page_native");
		assertEquals(SearchActivity.class, s.getClass());
		assertEquals("Alap kártya", ((TextView) s.findViewById(R.id.tv_card)).getText().toString());
		// The refresh date label must start with the last_update text, then a space and a year
		// beginning with 20.
		assertTrue(((TextView) s.findViewById(R.id.tv_refresh_date)).getText().toString()
				.startsWith(s.getString(R.string.last_update) + " 20"));

		((EditText) s.findViewById(R.id.et_name)).setText("Kávé");
		click(s, R.id.bt_search);
		// The name "Kávé" alone matches only supplier 10.
		assertEquals(Arrays.asList(10), results(s));

		click(s, R.id.rl_supplier_type);
		tick("Étterem", "Szabadidő");
		// The expected ids are more than the name search gave, so the ticked types decide this
		// result rather than narrowing the earlier one.
		assertEquals(Arrays.asList(1, 3, 5, 7, 10, 11), results(s));

		click(s, R.id.rl_city);
		// The returned list shows the cities of the default card, in the dialog's order.
		assertEquals(Arrays.asList("Budapest", "Budaörs", "Székesfehérvár"), choose("Székesfehérvár"));
		assertEquals(Arrays.asList(9), results(s));

		click(s, R.id.rl_region);
		choose("Pest megye");
		assertEquals(Arrays.asList(6, 7, 10, 11), results(s));

		// the other card: the label and the cities follow, also on the screen opened again
		click(s, R.id.rl_card);
		// Switching the card must change both the label and the city list, as the next asserts
		// check.
		choose("Plusz kártya");
		assertEquals("Plusz kártya", ((TextView) s.findViewById(R.id.tv_card)).getText().toString());
		click(s, R.id.rl_city);
		assertEquals(Arrays.asList("Érd", "Gödöllő", "Szentendre"), choose("Gödöllő"));
		assertEquals(Arrays.asList(7), results(s));
		// The screen is started again with the same intent and still shows Plusz kártya, so the
		// card choice outlives the activity.
		Activity s2 = AppDriver.start(SearchActivity.class, s.getIntent());
		assertEquals("Plusz kártya", ((TextView) s2.findViewById(R.id.tv_card)).getText().toString());
	}

	@Test
	public void searchPageActivity() throws Exception {
		Activity s = openFromFirstPage("search_page");
		assertEquals(SearchPageActivity.class, s.getClass());

		EditText word = s.findViewById(R.id.search_et);
		// A two-letter word is rejected with a toast and must start no activity.
		word.setText("Fo");
		click(s, R.id.search_btn);
		assertEquals(s.getString(R.string.msg_too_short), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		// A word of six letters passes the length check and yields supplier 2 alone.
		word.setText("Fogadó");
		click(s, R.id.search_btn);
		assertEquals(Arrays.asList(2), results(s));

		click(s, R.id.search_regio);
		choose("Fejér megye");
		assertEquals(Arrays.asList(9), results(s));

		click(s, R.id.search_type);
		tick("Szállás", "Egészség");
		assertEquals(Arrays.asList(2, 4, 6, 8, 9, 12), results(s));

		click(s, R.id.search_card);
		// The four card options come in this order, with the one labelled Kártya kedvezmény first.
		assertEquals(Arrays.asList("Kártya kedvezmény", "Basic csomag", "Plus csomag", "Utalvány csomag"),
				choose("Plus csomag"));
		assertEquals(Arrays.asList(5, 6, 7, 8, 9, 10, 11, 12), results(s));
	}

	/** No regions, packs or cities of the card yet: the screens open, and those choices offer nothing. */
	@Test
	public void emptyTablesOfferNoChoice() throws Exception {
		// All rows of the three tables are removed before any screen opens; the clicks that follow
		// must neither fail nor show a dialog.
		for (String table : new String[] { "region", "discount_pack", "discount_city" })
			DatabaseHandler.getInstance(AppDriver.app()).getDb().delete(table, null, null);
		Activity s = openFromFirstPage("search_page_native");
		click(s, R.id.rl_city);
		click(s, R.id.rl_region);
		Activity page = openFromFirstPage("search_page");
		click(page, R.id.search_regio);
		click(page, R.id.search_card);
		// A null latest dialog means none of the four clicks showed a choice dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
