package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application class of the discount card app: the ids of its own page types and the discount
 * state shared by the screens.
 */
public class MyApplicationContext extends ApplicationContext {

	/**
	 * The discount card chosen on the search screen; 0 until one is chosen (then the first card).
	 */
	public static int selectedCardId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		selectedCardId = 0;
	}

	private static MyContentDAO dao() {
		return MyContentDAO.getInstance(getAppContext());
	}

	private static int idOf(Content content) {
		return content == null ? 0 : content.getId();
	}

	/** The supplier page (type 30). */
	public static int getSupplierPage(String lang) {
		return idOf(dao().selectSupplierPage(lang(lang)));
	}

	/** The supplier list (type 31). */
	public static int getSupplierListPageId(String lang) {
		return idOf(dao().selectSupplierListPage(lang(lang)));
	}

	/** The item template of the supplier list (type 32). */
	public static int getSupplierListItem(String lang) {
		return idOf(dao().selectSupplierListItem(lang(lang)));
	}

	/** The page of one discount pack (type 33). */
	public static int getCardTypeListPage(String lang) {
		return idOf(dao().selectCardTypeListPage(lang(lang)));
	}

	/** The item template of a discount pack's page (type 34). */
	public static int getCardTypeListItem(String lang) {
		return idOf(dao().selectCardTypeListItem(lang(lang)));
	}

	/** The item template of the sales outlets (type 36). */
	public static int getSalesOutletListItem(String lang) {
		return idOf(dao().selectSalesOutletListItem(lang(lang)));
	}

	/** The item template of the discount packs (type 38). */
	public static int getDiscountPackListPageItem(String lang) {
		return idOf(dao().selectDiscountPackListItem(lang(lang)));
	}

	/** The dynamic list (type 22). */
	public static int getDynamicListPageId(String lang) {
		return idOf(dao().selectDynamicList(lang(lang)));
	}

	/**
	 * The ids of every content category of the language.
	 */
	public static ArrayList<Integer> getCategories(String lang) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = DatabaseHandler.getInstance(getAppContext()).rawQuery(
				"SELECT id FROM content_category WHERE lang=? ORDER BY id", new String[] { lang(lang) });
		try {
			while (c.moveToNext())
				ids.add(c.getInt(0));
		} finally {
			c.close();
		}
		return ids;
	}

	/**
	 * The ordering the lists start with: the project parameter default_ordering, 0 when none.
	 */
	public static int getDefaultOrdering(String lang) {
		ProjectParam param = ProjectParamDAO.getInstance(getAppContext()).selectByKey("default_ordering");
		try {
			return param == null ? 0 : Integer.parseInt(param.getValue().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Discount category id -> (list icon, map marker), both the file id of the category's icon:
	 * the files are <files dir>/93/files/<file id>.png.
	 */
	public static Map<Integer, Pair<Integer, Integer>> getCategoryIcons() {
		Map<Integer, Pair<Integer, Integer>> icons = new HashMap<Integer, Pair<Integer, Integer>>();
		List<DiscountCategory> categories = DiscountCategoryDAO.getInstance(getAppContext()).selectAll();
		// null when the discount tables are not there yet
		if (categories != null) {
			for (DiscountCategory category : categories)
				icons.put(category.getId(), new Pair<Integer, Integer>(category.getFileId(), category.getFileId()));
		}
		return icons;
	}

	public static void showLittleMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs the action when online; otherwise a short message says so (the given one, or that the
	 * internet is needed).
	 */
	public static void doWithNetOnly(Activity activity, Runnable run, String message) {
		if (Conn.isOnline() != 0) {
			run.run();
		} else {
			showLittleMessage(activity, message == null || message.length() == 0
					? activity.getString(R.string.msg_internet_need) : message);
		}
	}
}
