package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on the content table, whose rows are keyed by id and language. The list methods return
 * an empty list when nothing matches or the query throws, never null.
 */
public class ContentDAO extends DAOBase<Content> {

	public static final String TAG = "ContentDAO";

	static ContentDAO instance = null;

	public ContentDAO(Context ctx) {
		super(ctx);
		mTableName = "content";
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static ContentDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ContentDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(Content item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("lang", item.getLang());
		cv.put("project_id", item.getProjectId());
		cv.put("type", item.getType());
		cv.put("next_page", item.getNextPage());
		cv.put("content_start", item.getContent_start());
		cv.put("content_end", item.getContent_end());
		return cv;
	}

	@Override
	public Content initWithContentValues(ContentValues values) {
		Content content = new Content();
		content.setId(getInt(values, "id"));
		content.setLang(values.getAsString("lang"));
		content.setProjectId(getInt(values, "project_id"));
		content.setType(getInt(values, "type"));
		content.setNextPage(getInt(values, "next_page"));
		content.setContent_start(values.getAsString("content_start"));
		content.setContent_end(values.getAsString("content_end"));
		return content;
	}

	/**
	 * The content with the id in the language, or null.
	 */
	public Content selectByPriKey(int id, String lang) {
		String sql = "SELECT * FROM content WHERE id=? AND lang=?";
		ArrayList<Content> result = selectContents(sql, new String[] { Integer.toString(id), lang });
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The contents with the ids in the language, in no particular order; ids without a row are
	 * left out.
	 */
	public ArrayList<Content> selectAllByPriKey(ArrayList<Integer> ids, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		addIds(args, ids);
		String sql = "SELECT * FROM content WHERE lang=? AND id IN (" + placeholders(ids.size()) + ")";
		return selectContents(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * The children of parentId among the ids, in the order orderingId gives them.
	 */
	public ArrayList<Content> getContentsOrdered(int parentId, String lang, int orderingId, ArrayList<Integer> ids) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(parentId));
		args.add(lang);
		args.add(Integer.toString(orderingId));
		addIds(args, ids);
		// content_to_content holds one row per child per ordering, so the ordering_id condition
		// leaves one row per child; DISTINCT folds repeated links.
		String sql = "SELECT DISTINCT content.*, c2c.position AS position FROM content"
				+ " INNER JOIN content_to_content AS c2c"
				+ " ON content.id=c2c.child_id AND content.lang=c2c.lang"
				+ " WHERE c2c.parent_id=? AND c2c.lang=? AND c2c.ordering_id=?"
				+ " AND content.id IN (" + placeholders(ids.size()) + ")"
				+ " ORDER BY c2c.position";
		return selectContents(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * The pages the items of a list page lead to (their non-zero next_page), each once.
	 */
	public ArrayList<Integer> selectNextPageIdsByContentId(int contentId, String lang) {
		String sql = "SELECT DISTINCT content.next_page FROM content"
				+ " INNER JOIN content_to_content AS c2c"
				+ " ON content.id=c2c.child_id AND content.lang=c2c.lang"
				+ " WHERE c2c.parent_id=? AND c2c.lang=? AND content.next_page<>0";
		return selectIds(sql, new String[] { Integer.toString(contentId), lang });
	}

	/**
	 * The next_page of the content, 0 when it has none or is not found.
	 */
	public int selectNextPageIdByContentId(int contentId, String lang) {
		String sql = "SELECT next_page FROM content WHERE id=? AND lang=?";
		ArrayList<Integer> result = selectIds(sql, new String[] { Integer.toString(contentId), lang });
		return result.isEmpty() ? 0 : result.get(0);
	}

	/**
	 * The list items that lead to the given pages (their next_page is one of the ids), each once.
	 */
	public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		addIds(args, nextPageIds);
		String sql = "SELECT DISTINCT id FROM content WHERE lang=?"
				+ " AND next_page IN (" + placeholders(nextPageIds.size()) + ")";
		return selectIds(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * Favourites are kept as the ids of the pages, so the favourite list items are the ones that
	 * lead to those pages.
	 */
	public ArrayList<Integer> selectFavouriteItemIdsByContentIds(ArrayList<Integer> contentIds, String lang) {
		return selectListItemIdsByNextPageIds(contentIds, lang);
	}

	private ArrayList<Content> selectContents(String sql, String[] args) {
		ArrayList<Content> result = new ArrayList<Content>();
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args);
			while (mCursor.moveToNext()) {
				result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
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

	private ArrayList<Integer> selectIds(String sql, String[] args) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args);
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
