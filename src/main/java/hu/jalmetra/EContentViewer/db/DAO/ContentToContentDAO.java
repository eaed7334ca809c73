package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on content_to_content, the links from a list page (parent_id) to its items (child_id).
 * The table holds one row per child per ordering; position is the child's place in that ordering.
 */
public class ContentToContentDAO {

	public static final String TAG = "ContentToContentDAO";

	static ContentToContentDAO instance = null;

	private Context mCtx;

	public ContentToContentDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static ContentToContentDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContentToContentDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The items of the list page in the language, in the order orderingId gives them, keeping only
	 * the items filed under one of the categories. A null categoryIds keeps every item. Returns an
	 * empty list when nothing matches or the query throws.
	 */
	public ArrayList<Content> getChildrenOrderedAndSelected(int parentId, String lang, int orderingId, ArrayList<Integer> categoryIds) {
		ArrayList<Content> result = new ArrayList<Content>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parentId));
		args.add(lang);
		args.add(Integer.toString(orderingId));
		String sql = "SELECT DISTINCT content.*, c2c.position AS position FROM content"
				+ " INNER JOIN content_to_content AS c2c"
				+ " ON content.id=c2c.child_id AND content.lang=c2c.lang"
				+ " WHERE c2c.parent_id=? AND c2c.lang=? AND c2c.ordering_id=?";
		if (categoryIds != null) {
			sql += " AND content.id IN (SELECT content_id FROM content_to_category"
					+ " WHERE category_id IN (" + DAOBase.placeholders(categoryIds.size()) + "))";
			DAOBase.addIds(args, categoryIds);
		}
		sql += " ORDER BY c2c.position";

		Log.d(TAG, sql);
		ContentDAO contentDAO = ContentDAO.getInstance(mCtx);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			while (mCursor.moveToNext()) {
				result.add(contentDAO.initWithContentValues(Toolkit.convertToContentValues(mCursor)));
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
