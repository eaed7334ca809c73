package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Queries on content_dynamic_items, the categories a dynamic list page offers in its filter.
 */
public class ContentDynamicItemsDAO {

	static ContentDynamicItemsDAO instance = null;

	private Context mCtx;

	public ContentDynamicItemsDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static ContentDynamicItemsDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContentDynamicItemsDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Whether the page marks the category optional (optional=1). False when the page does not
	 * offer the category or the query throws.
	 */
	public boolean isOptional(int contentId, int categoryId) {
		boolean optional = false;
		String sql = "SELECT optional FROM content_dynamic_items WHERE content_id=? AND category_id=?";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(contentId), Integer.toString(categoryId) });
			if (mCursor.moveToFirst()) {
				optional = mCursor.getInt(0) == 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return optional;
	}
}
