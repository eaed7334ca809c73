/*
 * Queries the content_meta table, whose rows pair a content_id with a key, a value and a language,
 * and lists values, content ids or whole ContentMeta records. Every method builds its argument
 * list in the same order as the ? placeholders, opens the shared DatabaseHandler, walks the cursor
 * from the first row to the last, and closes cursor and handler in finally. Each method returns a
 * non-null list: no match gives an empty list, and an exception is logged and leaves whatever rows
 * were added before it. The place lookups treat the keys area1 and area2, plus city and
 * search_city for ids, as place fields.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentMetaDAO extends ContentMetaDAO {

	public static final String TAG = "MyContentMetaDAO";
	private static MyContentMetaDAO instance = null;

	/**
	 * The first call builds the instance from the application context. Later calls return it
	 * unchanged, whatever context they pass.
	 */
	public static MyContentMetaDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new MyContentMetaDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	public MyContentMetaDAO(Context mCtx) {
		super(mCtx);
		// Points the inherited mTableName at content_meta, the table that every query here reads.
		mTableName = "content_meta";
	}

	/**
	 * Distinct values stored under key for lang, in ascending order. A value shared by several
	 * content items appears once.
	 */
	public ArrayList<String> selectValueByKeyAndLang(String key, String lang) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		args.add(lang);
		String sql = "SELECT DISTINCT value FROM content_meta"
				+ " WHERE key=?"
				+ " AND language=? order by value";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				// Reads column 0, the only selected column. If an exception hits mid-walk, the
				// values gathered so far are still returned.
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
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
	 * @param key   meta key
	 * @param value value stored for the key
	 * @param lang  language code
	 * @return List of content_id 's
	 */
	public ArrayList<Integer> selectContentIdsByKeyValueAndLang(String key, String value, String lang) {
		// There is no DISTINCT here, so a content_id is listed once per matching row. An item with
		// two identical key, value and language rows appears twice.
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		args.add(value);
		args.add(lang);
		String sql = "SELECT content_id"
				+ " FROM content_meta"
				+ " WHERE key=?"
				+ " AND value=?"
				+ " AND language=?;";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if (result != null) {
			Log.d(TAG, "result size: " + result.size());
		}
		return result;
	}

	/**
	 * Unlike the key-value lookup, DISTINCT makes each content_id appear once, even when the item
	 * has several rows under key.
	 */
	public ArrayList<Integer> selectContentIdsByKeyAndLang(String key, final String lang) {
		ArrayList<Integer> result = new ArrayList<>();
		ArrayList<String> args = new ArrayList<>();
		args.add(key);
		args.add(lang);
		String sql = "SELECT DISTINCT content_id"
				+ " FROM content_meta"
				+ " WHERE key=?"
				+ " AND language=?;";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if (result != null) {
			Log.d(TAG, "result size: " + result.size());
		}
		return result;
	}

	/**
	 * Finds content ids whose value under key contains every word in wordList as a substring. For
	 * wordList ["red", "car"], key k and lang en, the query becomes WHERE value LIKE ? AND value
	 * LIKE ? AND key=? AND language=?, with args %red%, %car%, k, en. A null or empty list leaves
	 * only the key and language tests, so every id stored under that key matches.
	 */
	public ArrayList<Integer> selectContentIdshWithArrayByKeyAndLang(ArrayList<String> wordList, String key, final String lang) {
		if (wordList == null) {
			wordList = new ArrayList<String>();
		}
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> args = new ArrayList<String>();

		// every word has to occur in the value
		String sql = "SELECT content_id"
				+ " FROM content_meta"
				+ " WHERE";
		// Each word adds one clause and one argument together, which keeps the argument list
		// aligned with the placeholders. The trailing AND is completed by the key test that
		// follows.
		for (String word : wordList) {
			sql += " value LIKE ? AND";
			args.add("%" + word + "%");
		}
		// key and language are appended after the word arguments because their placeholders come
		// last in the SQL.
		sql += " key=? AND";
		args.add(key);
		sql += " language=?;";
		args.add(lang);

		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					// Reads content_id by column name from the converted row. With no DISTINCT,
					// one id can repeat.
					ContentValues values = Toolkit.convertToContentValues(mCursor);
					result.add(values.getAsInteger("content_id"));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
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
	 * Whole ContentMeta records for key and lang, sorted by value, with each row built through the
	 * inherited initWithContentValues.
	 */
	public ArrayList<ContentMeta> selectByKeyAndLang(String key, String lang) {
		ArrayList<ContentMeta> result = new ArrayList<ContentMeta>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		args.add(lang);
		String sql = "SELECT * FROM content_meta"
				+ " WHERE key=?"
				+ " AND language=? order by value";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues values = Toolkit.convertToContentValues(mCursor);
					result.add(initWithContentValues(values));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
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
	 * Records under key and lang that belong to content items linked as children of parentId in
	 * content_to_content. parentId is bound as its decimal string because rawQuery takes string
	 * arguments. DISTINCT collapses duplicates when one child is linked to the same parent more
	 * than once.
	 */
	public ArrayList<ContentMeta> selectByKeyLangAndParentId(String key, String lang, int parentId) {
		ArrayList<ContentMeta> result = new ArrayList<ContentMeta>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		args.add(lang);
		args.add(Integer.toString(parentId));
		String sql = "SELECT DISTINCT content_meta.* FROM content_meta"
				+ " INNER JOIN content_to_content ON content_meta.content_id=content_to_content.child_id"
				+ " WHERE content_meta.key=? AND content_meta.language=?"
				+ " AND content_to_content.parent_id=?";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					ContentValues values = Toolkit.convertToContentValues(mCursor);
					result.add(initWithContentValues(values));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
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
	 * Distinct area names for the given language
	 */
	public ArrayList<String> selecPlacesList(String lang) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		// The parentheses around the two key tests are needed: AND binds tighter than OR, so
		// without them the language filter would apply only to area2. DISTINCT lists a place once
		// even when it appears under both keys.
		String sql = "SELECT DISTINCT value FROM content_meta"
				+ " WHERE (key='area1'"
				+ " or key='area2')"
				+ " AND language=?"
				+ " ORDER BY value;";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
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
	 * Content ids whose area1, area2, city or search_city value equals placeName exactly in lang.
	 * The arguments go in as lang, then placeName, to match language=? before value=?. With no
	 * DISTINCT, an item holding the same name under two of these keys is returned twice.
	 */
	public ArrayList<Integer> selectContentIdsByPlaceName(String placeName, String lang) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(lang);
		args.add(placeName);
		String sql = "SELECT content_id"
				+ " FROM content_meta"
				+ " WHERE (key='area1'"
				+ " or key='area2'"
				+ " OR key='city'"
				+ " OR key='search_city')"
				+ " AND language=?"
				+ " AND value=?";
		Log.d(TAG, sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					result.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		if (result != null) {
			Log.d(TAG, "result size: " + result.size());
		}
		return result;
	}
}
