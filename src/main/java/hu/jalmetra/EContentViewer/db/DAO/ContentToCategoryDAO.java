package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on content_to_category, which files a content (a list item) under a category.
 */
public class ContentToCategoryDAO {

	public static final String TAG = "ContentToCategoryDAO";

	static ContentToCategoryDAO instance = null;

	private Context mCtx;

	public ContentToCategoryDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static ContentToCategoryDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContentToCategoryDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The contents filed under any of the categories, each once. Returns an empty list when
	 * nothing matches or the query throws.
	 */
	public ArrayList<Integer> selectContentIdsByCategories(ArrayList<Integer> categoryIds) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			ArrayList<String> args = new ArrayList<String>();
			DAOBase.addIds(args, categoryIds);
			String sql = "SELECT DISTINCT content_id FROM content_to_category"
					+ " WHERE category_id IN (" + DAOBase.placeholders(categoryIds.size()) + ")";
			Log.d(TAG, sql);
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			while (mCursor.moveToNext()) {
				result.add(mCursor.getInt(0));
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
		return result;
	}
}
