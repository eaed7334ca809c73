/*
 * Maps content_category rows to ContentCategory beans and back, and finds which categories the
 * dynamic items of one content use. One lazily created instance, built on the application context,
 * serves all callers through getInstance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on content_category, the categories the list items are filed under.
 */
public class ContentCategoryDAO extends DAOBase<ContentCategory> {

	public static final String TAG = "ContentCategoryDAO";

	static ContentCategoryDAO instance = null;

	public ContentCategoryDAO(Context ctx) {
		super(ctx);
		mTableName = "content_category";
	}

	/**
	 * The first call fixes the instance; later calls return it whatever Context they pass.
	 */
	public static ContentCategoryDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContentCategoryDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(ContentCategory item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("lang", item.getLang());
		cv.put("name", item.getName());
		return cv;
	}

	@Override
	public ContentCategory initWithContentValues(ContentValues values) {
		ContentCategory category = new ContentCategory();
		category.setId(getInt(values, "id"));
		category.setLang(values.getAsString("lang"));
		category.setName(values.getAsString("name"));
		return category;
	}

	/**
	 * The categories the dynamic list page offers in its filter (content_dynamic_items), in the
	 * language, by id. Returns an empty list when there are none or the query throws.
	 */
	public ArrayList<ContentCategory> selectCategoriesByContentId(int contentId, String lang) {
		ArrayList<ContentCategory> result = new ArrayList<ContentCategory>();
		// Several dynamic items of one content can share a category, so DISTINCT keeps each
		// category once: items filed under 3, 3 and 5 give 3 and 5.
		String sql = "SELECT DISTINCT cat.* FROM content_category AS cat"
				+ " INNER JOIN content_dynamic_items AS cdi ON cat.id=cdi.category_id"
				+ " WHERE cdi.content_id=? AND cat.lang=?"
				+ " ORDER BY cat.id";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// Both values are bound as strings to the two placeholders, in the order they appear
			// in the SQL.
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(contentId), lang });
			while (mCursor.moveToNext()) {
				// Each row goes through ContentValues so the same column mapping as
				// initWithContentValues applies.
				result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed before the handler it was read from.
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return result;
	}
}
