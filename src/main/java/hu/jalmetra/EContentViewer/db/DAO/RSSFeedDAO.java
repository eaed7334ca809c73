/*
 * Converts rss_feeds rows to Rss_feeds beans and answers two lookups by language: the feeds of a
 * type in id order, and the stored url of one feed. Each query opens the shared DatabaseHandler
 * and reads the cursor. The finally block closes the cursor and the handler whatever happens, and
 * closing the handler leaves the database open for other callers.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on rss_feeds, the news feeds of the projects by language.
 */
public class RSSFeedDAO extends DAOBase<Rss_feeds> {

	public static final String TAG = "RSSFeedDAO";

	static RSSFeedDAO instance = null;

	public RSSFeedDAO(Context ctx) {
		super(ctx);
		mTableName = "rss_feeds";
	}

	public static RSSFeedDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new RSSFeedDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(Rss_feeds item) {
		ContentValues cv = new ContentValues();
		cv.put("rss_feed_id", item.getRss_feed_id());
		cv.put("lang", item.getLang());
		cv.put("type", item.getType());
		cv.put("title", item.getTitle());
		cv.put("url", item.getUrl());
		return cv;
	}

	@Override
	public Rss_feeds initWithContentValues(ContentValues values) {
		Rss_feeds feed = new Rss_feeds();
		// A NULL id or type reads as 0 in the bean.
		feed.setRss_feed_id(getInt(values, "rss_feed_id"));
		feed.setLang(values.getAsString("lang"));
		feed.setType(getInt(values, "type"));
		feed.setTitle(values.getAsString("title"));
		feed.setUrl(values.getAsString("url"));
		return feed;
	}

	/**
	 * The feeds of the type in the language, by id. Returns an empty list when there are none or
	 * the query throws.
	 */
	public ArrayList<Rss_feeds> selectAllByTypeAndLang(int type, String lang) {
		ArrayList<Rss_feeds> result = new ArrayList<Rss_feeds>();
		// The type is bound as a string. SQLite still compares it as a number because the type
		// column has integer affinity.
		String sql = "SELECT * FROM rss_feeds WHERE type=? AND lang=? ORDER BY rss_feed_id";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(type), lang });
			while (mCursor.moveToNext()) {
				// If an exception is thrown partway through, the rows read so far stay in the
				// returned list.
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

	/**
	 * The url of the feed in the language as stored (relative to the server unless it starts
	 * with http), or null.
	 */
	public String getUrlById(int id, String lang) {
		String url = null;
		String sql = "SELECT url FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(id), lang });
			// Only the first row with the id and language is read; any further rows with the same
			// pair are ignored.
			if (mCursor.moveToFirst()) {
				// A NULL url column also yields null, the same value as a missing feed.
				url = mCursor.getString(0);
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
		return url;
	}
}
