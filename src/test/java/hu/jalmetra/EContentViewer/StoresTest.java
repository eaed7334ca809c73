/*
 * Robolectric tests that read the installed data back through the discount and content-meta DAOs,
 * and that check the favourite lists in MyPreferences, Toolkit.copyAssets and
 * Toolkit.compareStream. Each test first resets the app through AppDriver, and the tests that read
 * data install it first. The id lists are sorted before they are compared, so the order a query
 * returns is not asserted except where a list is compared as returned.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCardDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.model.Discount;
import hu.jalmetra.EContentViewer.model.DiscountCity;
import hu.jalmetra.EContentViewer.model.DiscountValue;
import hu.jalmetra.EContentViewer.model.Supplier;

/** The stores the screens read (discount DAOs, content meta, preferences) and copyAssets. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * The application context, set again before each test after the reset.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = AppDriver.app();
	}

	@Test
	public void discountDaosReadBackTheDownloadWithItsJoins() throws Exception {
		AppDriver.install();
		SupplierDAO suppliers = SupplierDAO.getInstance(app);

		// Supplier 5 has two discounts, and the asserts that follow check its joined URLs,
		// discounts and discount values.
		Supplier s = suppliers.selectById(5);
		assertEquals("Erzsébet Bisztró", s.getName());
		assertEquals("Budapest", s.getCity());
		assertEquals("Erzsébet körút 9.", s.getAddress());
		assertEquals(47.4985, s.getLatitude(), 1e-9);
		assertEquals(19.0685, s.getLongitude(), 1e-9);
		assertEquals("https://example.org/fb/5", s.getUrls().get("facebook"));
		assertEquals(2, s.getDiscounts().size());
		// Index 1 is the discount for card 2.
		Discount plus = s.getDiscounts().get(1);
		assertEquals(2, plus.getDiscountCardId());
		assertEquals("Plusz kártya: 5% kedvezmény", plus.getDescription());
		DiscountValue value = plus.getDiscountValues().get(0);
		assertEquals(3, value.getDiscountPackId());
		assertEquals("5%", value.getShortDescription());
		assertEquals(2, value.getNumber());

		// a pack's card, a pack's discounts, the values of a pack in a category
		assertEquals(2, DiscountCardDAO.getInstance(app).selectByPackId(3).getId());
		assertEquals(1, DiscountCardDAO.getInstance(app).selectByPackId(2).getId());
		// the discount of value 2 (discount 1), not discount 2
		assertEquals(1, DiscountDAO.getInstance(app).selectByDiscountValue(2).getId());
		List<Integer> discountsOfPack = new ArrayList<Integer>();
		for (Discount d : DiscountDAO.getInstance(app).selectByPack(4))
			discountsOfPack.add(d.getId());
		// Sorted because the order the query returns is not asserted.
		assertEquals(ids(6, 8, 10, 12, 14, 16, 17, 18), sorted(discountsOfPack));
		List<Integer> values = new ArrayList<Integer>();
		for (DiscountValue v : DiscountValueDAO.getInstance(app).selectByPackAndCategory(1, 1))
			values.add(v.getId());
		assertEquals(ids(1, 9, 29), sorted(values));

		// suppliers by card, by card type (pack), by category, by city, in range
		assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), sorted(suppliers.selectByCard(1)));
		assertEquals(ids(5, 6, 7, 8, 9, 10, 11, 12), sorted(suppliers.selectByCardType(4)));
		assertEquals(ids(2, 4, 6, 8, 9, 12), sorted(suppliers.selectByCategoryIds(ids(2, 4))));
		assertEquals(ids(1, 2, 3, 4, 5, 8, 12), sorted(suppliers.selectByCityName("Budapest")));
		assertEquals(ids(1, 2, 3, 4, 5, 6, 8, 12), sorted(suppliers.selectByDistance(10, 47.4979, 19.054)));
		// The wider radius of 20 adds suppliers 10 and 11 to the 10 set.
		assertEquals(ids(1, 2, 3, 4, 5, 6, 8, 10, 11, 12), sorted(suppliers.selectByDistance(20, 47.4979, 19.054)));
		List<String> cities = new ArrayList<String>();
		for (DiscountCity c : DiscountCityDAO.getInstance(app).selectAllByCard(2))
			cities.add(c.getName());
		Collections.sort(cities);
		// String sort compares UTF-16 code units, so "Érd" comes after "Szentendre" because É is
		// above all ASCII letters.
		assertEquals(Arrays.asList("Gödöllő", "Szentendre", "Érd"), cities);
	}

	@Test
	public void contentMetaQueriesAnswerOnTheInstalledRows() throws Exception {
		AppDriver.install();
		MyContentMetaDAO meta = MyContentMetaDAO.getInstance(app);
		// These lists are compared in the order the DAO returns them, not sorted.
		assertEquals(Arrays.asList("Budapest", "Budaörs", "Gödöllő", "Szentendre", "Székesfehérvár", "Érd"),
				meta.selectValueByKeyAndLang("city", "hu"));
		assertEquals(ids(201, 202, 203, 204, 205, 208, 212),
				sorted(meta.selectContentIdsByKeyValueAndLang("city", "Budapest", "hu")));
		assertEquals(Arrays.asList("Budapest", "Fejér megye", "Pest megye"), meta.selecPlacesList("hu"));
		assertEquals(ids(206, 207, 210, 211), sorted(meta.selectContentIdsByPlaceName("Pest megye", "hu")));
		// Of the two words, only supplier content 210 is matched on the name key.
		assertEquals(ids(210), meta.selectContentIdshWithArrayByKeyAndLang(
				new ArrayList<String>(Arrays.asList("Jókai", "Kávé")), "name", "hu"));
		// a child listed under two orderings counts once
		ArrayList<ContentMeta> names = meta.selectByKeyLangAndParentId("name", "hu", 130);
		// Twelve names, the same count as all name ids for the language.
		assertEquals(12, names.size());
		assertEquals(12, meta.selectContentIdsByKeyAndLang("name", "hu").size());
	}

	@Test
	public void preferenceListsSurviveWithoutDuplicates() {
		// Adding 12 a second time keeps one entry, and the list keeps the order of the first adds.
		MyPreferences.addFavouritePage(app, 12);
		MyPreferences.addFavouritePage(app, 3);
		MyPreferences.addFavouritePage(app, 12);
		assertEquals(ids(12, 3), MyPreferences.getFavouritePages(app));
		MyPreferences.removeFavouritePage(app, 12); // by value, not position
		assertEquals(ids(3), MyPreferences.getFavouritePages(app));
		assertTrue(MyPreferences.isFavouritePage(app, 3));

		// The second add of category 4 is ignored, and a category with only id 4 and a null name
		// is still found and removed, so categories match by id.
		MyPreferences.addFavouriteCategory(app, category(4, "Egészség"));
		MyPreferences.addFavouriteCategory(app, category(4, "Egészség"));
		MyPreferences.addFavouriteCategory(app, category(1, "Étterem"));
		assertEquals(2, MyPreferences.getFavouriteCategories(app).size());
		assertTrue(MyPreferences.isFavouriteCategory(app, category(4, null)));
		MyPreferences.removeFavouriteCategory(app, category(4, null));
		ArrayList<ContentCategory> left = MyPreferences.getFavouriteCategories(app);
		assertEquals(1, left.size());
		assertEquals("Étterem", left.get(0).getName());
	}

	@Test
	public void copyAssetsCopiesTheWebFilesKeepingFolders() throws Exception {
		// A fresh temporary directory, so only the files copyAssets writes are found there.
		File out = Files.createTempDirectory("assets").toFile();
		Toolkit.copyAssets(app, out.getPath());
		for (String name : new String[] { "leaflet_map.html", "jelolo2.png", "hc_basic_ikon.jpg", "leaflet/leaflet.js",
				"leaflet/leaflet.css" })
			assertTrue(name, new File(out, name).isFile());
		byte[] asset = app.getAssets().open("jelolo2.png").readAllBytes();
		// The copy must equal the asset byte for byte.
		assertArrayEquals(asset, Files.readAllBytes(new File(out, "jelolo2.png").toPath()));
		// The font under fonts is not copied to the target.
		assertFalse(new File(out, "fonts/ubuntu-regular.ttf").exists());
	}

	@Test
	public void md5TellsApartBufferedStreamsLongerThanTheirBuffer() throws Exception {
		// 10000 bytes is more than a BufferedInputStream's default 8192-byte buffer, and the
		// arrays differ only in the last byte, so the comparison has to read past the first buffer
		// to tell them apart.
		byte[] a = new byte[10000], b = new byte[10000];
		b[9999] = 1;
		assertNotEquals(0, Toolkit.compareStream(new BufferedInputStream(new ByteArrayInputStream(a)),
				new BufferedInputStream(new ByteArrayInputStream(b))));
	}

	private static ContentCategory category(int id, String name) {
		ContentCategory c = new ContentCategory();
		c.setId(id);
		c.setName(name);
		return c;
	}

	private static List<Integer> ids(Integer... ids) {
		// The list is mutable, so it compares equal to the lists the DAOs return.
		return new ArrayList<Integer>(Arrays.asList(ids));
	}

	private static List<Integer> sorted(List<Integer> ids) {
		// Sorts a copy and leaves the list it is given unchanged.
		List<Integer> copy = new ArrayList<Integer>(ids);
		Collections.sort(copy);
		return copy;
	}
}
