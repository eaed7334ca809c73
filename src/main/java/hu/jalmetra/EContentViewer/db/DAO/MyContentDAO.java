/*
 * Fetches single Content records from the content table, one method per fixed type code, each
 * filtered by a language code. Every select method follows the same steps: open the shared
 * DatabaseHandler, run a parameterized query with the language bound to the placeholder, turn the
 * first row into ContentValues with Toolkit and then into a Content with the inherited
 * initWithContentValues, and close cursor and handler in finally. A method returns null when no
 * row matches or when any exception is thrown, so callers must check for null. getInstance creates
 * the static instance on first use and shares it afterwards.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

public class MyContentDAO extends ContentDAO {

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	static MyContentDAO instance = null;

	public MyContentDAO(Context mCtx) {
		super(mCtx);
	}

	/**
	 * The first call builds the instance from the application context rather than the passed
	 * context. Every later call returns that same object and ignores whatever context it is given.
	 */
	public static MyContentDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new MyContentDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the row with type code 22 for lang. The code is written into the SQL, while lang
	 * goes through the ? placeholder, so the language string is bound as a value and never spliced
	 * into the statement.
	 */
	public Content selectDynamicList(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=22 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			// Only the first row is used: if several rows share type 22 and lang, the rest are
			// ignored. An empty cursor leaves res as null.
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
			}
		} catch (Exception ex) {
			// Any failure, including in open or in the conversion, is only printed. res keeps what
			// it held, which is null unless the conversion finished.
			ex.printStackTrace();
		} finally {
			// Runs on every path. The cursor is closed before the handler it was read through, and
			// each is checked for null because open or rawQuery may have thrown before it was
			// assigned.
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return res;
	}


	/**
	 * Same steps as selectDynamicList, for type code 31; returns null on no match or on error.
	 */
	public Content selectSupplierListPage(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=31 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}


	/**
	 * Same steps as selectDynamicList, for type code 32; returns null on no match or on error.
	 */
	public Content selectSupplierListItem(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=32 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}


    /**
     * Same steps as selectDynamicList, for type code 30; returns null on no match or on error.
     */
    public Content selectSupplierPage(String lang) {
        Content res = null;
        String sql = "SELECT * " +
                "FROM content " +
                "WHERE type=30 AND lang=?";
        Log.d("SQL", sql);
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, new String[] { lang });
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
        return res;
    }


	/**
	 * Same steps as selectDynamicList, for type code 35; returns null on no match or on error.
	 */
	public Content selectSalesOutletListPage(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=35 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}


	/**
	 * Same steps as selectDynamicList, for type code 36; returns null on no match or on error.
	 */
	public Content selectSalesOutletListItem(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=36 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}



	/**
	 * Same steps as selectDynamicList, for type code 37; returns null on no match or on error.
	 */
	public Content selectDiscountPackListPage(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=37 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}


	/**
	 * Same steps as selectDynamicList, for type code 38; returns null on no match or on error.
	 */
	public Content selectDiscountPackListItem(String lang) {
		Content res = null;
		String sql = "SELECT * " +
				"FROM content " +
				"WHERE type=38 AND lang=?";
		Log.d("SQL", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { lang });
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return res;
	}



    /**
     * Same steps as selectDynamicList, for type code 33; returns null on no match or on error.
     */
    public Content selectCardTypeListPage(String lang) {
        Content res = null;
        String sql = "SELECT * " +
                "FROM content " +
                "WHERE type=33 AND lang=?";
        Log.d("SQL", sql);
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, new String[] { lang });
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
        return res;
    }

    /**
     * Same steps as selectDynamicList, for type code 34; returns null on no match or on error.
     */
    public Content selectCardTypeListItem(String lang) {
        Content res = null;
        String sql = "SELECT * " +
                "FROM content " +
                "WHERE type=34 AND lang=?";
        Log.d("SQL", sql);
        Cursor mCursor = null;
        DatabaseHandler dbHandler = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            mCursor = dbHandler.rawQuery(sql, new String[] { lang });
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                res = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
        return res;
    }

}
