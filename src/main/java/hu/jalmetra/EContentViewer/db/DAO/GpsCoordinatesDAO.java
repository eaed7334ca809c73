/*
 * Converts gps_coordinates rows to GpsCoordinates beans and back, and finds the map places of
 * contents by content id and language. Both public lookups build a parameterized SELECT and pass
 * it to selectCoordinates. That method opens the shared DatabaseHandler and turns each cursor row
 * into ContentValues with Toolkit.convertToContentValues, then into a bean with
 * initWithContentValues. One cached instance holds the application context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on gps_coordinates, the places of the contents on the map, keyed by content id and
 * language.
 */
public class GpsCoordinatesDAO extends DAOBase<GpsCoordinates> {

	public static final String TAG = "GpsCoordinatesDAO";

	static GpsCoordinatesDAO instance = null;

	public GpsCoordinatesDAO(Context ctx) {
		super(ctx);
		mTableName = "gps_coordinates";
	}

	public static GpsCoordinatesDAO getInstance(Context ctx) {
		if (instance == null) {
			// The application context is stored, so the cached instance does not keep a caller's
			// context, such as an activity, alive.
			instance = new GpsCoordinatesDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(GpsCoordinates item) {
		ContentValues cv = new ContentValues();
		cv.put("content_id", item.getContentId());
		cv.put("lang", item.getLang());
		cv.put("gps_lat", item.getGpsLat());
		cv.put("gps_lng", item.getGpsLng());
		cv.put("title", item.getTitle());
		cv.put("description", item.getDescription());
		cv.put("gps_category_id", item.getGpsCategoryId());
		cv.put("note", item.getNote());
		return cv;
	}

	@Override
	public GpsCoordinates initWithContentValues(ContentValues values) {
		GpsCoordinates gps = new GpsCoordinates();
		gps.setContentId(getInt(values, "content_id"));
		gps.setLang(values.getAsString("lang"));
		// getDouble turns NULL into 0, so a row with no coordinates reads as latitude 0.0,
		// longitude 0.0 rather than as missing.
		gps.setGpsLat(getDouble(values, "gps_lat"));
		gps.setGpsLng(getDouble(values, "gps_lng"));
		gps.setTitle(values.getAsString("title"));
		gps.setDescription(values.getAsString("description"));
		// A NULL marker category reads as 0.
		gps.setGpsCategoryId(getInt(values, "gps_category_id"));
		gps.setNote(values.getAsString("note"));
		return gps;
	}

	/**
	 * The place of the content in the language, or null.
	 */
	public GpsCoordinates selectByContentId(int contentId, String lang) {
		String sql = "SELECT * FROM gps_coordinates WHERE content_id=? AND lang=?";
		ArrayList<GpsCoordinates> result = selectCoordinates(sql, new String[] { Integer.toString(contentId), lang });
		// The query has no ORDER BY, so when several rows share the content id and language, which
		// one is returned depends on SQLite's scan order.
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The places of the contents in the language; contents without one are left out.
	 */
	public ArrayList<GpsCoordinates> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		ArrayList<String> args = new ArrayList<String>();
		// The language must be added before the ids because arguments are bound in the order of
		// the ? marks. For example, ids [4, 9] give "lang=? AND content_id IN (?,?)" with args
		// [lang, "4", "9"].
		args.add(lang);
		addIds(args, contentIds);
		String sql = "SELECT * FROM gps_coordinates WHERE lang=?"
				+ " AND content_id IN (" + placeholders(contentIds.size()) + ")";
		return selectCoordinates(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * Returns an empty list when nothing matches or the query throws.
	 */
	private ArrayList<GpsCoordinates> selectCoordinates(String sql, String[] args) {
		ArrayList<GpsCoordinates> result = new ArrayList<GpsCoordinates>();
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args);
			while (mCursor.moveToNext()) {
				// Rows come in cursor order, not in the order of the requested id list.
				result.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
			}
		} catch (Exception ex) {
			// Rows added before the exception stay in the list, so a failing query can return a
			// partial result.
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
