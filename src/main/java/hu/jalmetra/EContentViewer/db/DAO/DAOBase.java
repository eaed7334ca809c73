package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.List;

/**
 * Base of the DAOs: the context they open the shared DatabaseHandler with, and the conversion of
 * an item to and from the ContentValues of a row. A subclass that sets mTableName to a table with
 * an integer id column gets selectById and delete by that id; the others override them.
 */
public abstract class DAOBase<T> {

	private Context mCtx;

	/**
	 * The table selectById and delete work on.
	 */
	protected String mTableName;

	public DAOBase(Context ctx) {
		this.mCtx = ctx;
	}

	public Context getContext() {
		return mCtx;
	}

	/**
	 * The columns of the item's row, keyed by column name.
	 */
	public abstract ContentValues getContentValues(T item);

	/**
	 * Builds an item from a row (see Toolkit.convertToContentValues). Columns it does not know are
	 * ignored.
	 */
	public abstract T initWithContentValues(ContentValues values);

	/**
	 * The integer column of a row, 0 when it is NULL.
	 */
	protected static int getInt(ContentValues values, String key) {
		Integer value = values.getAsInteger(key);
		return value == null ? 0 : value;
	}

	/**
	 * The real column of a row, 0 when it is NULL.
	 */
	protected static double getDouble(ContentValues values, String key) {
		Double value = values.getAsDouble(key);
		return value == null ? 0 : value;
	}

	/**
	 * Adds the ids to the selection args, for an IN clause made by placeholders(ids.size()).
	 */
	protected static void addIds(List<String> args, List<Integer> ids) {
		for (Integer id : ids) {
			args.add(Integer.toString(id));
		}
	}

	/**
	 * "?,?,?" for n values, the inside of an IN clause.
	 */
	protected static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * The first row of mTableName with the id, or null when there is none or the query throws.
	 */
	public T selectById(int id) {
		T item = null;
		String sql = "SELECT * FROM " + mTableName + " WHERE id=?";
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(id) });
			if (cursor != null && cursor.moveToFirst()) {
				item = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return item;
	}

	/**
	 * Deletes the rows of mTableName with the id. Returns false only when the statement throws.
	 */
	public Boolean delete(int id) {
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.getDb().delete(mTableName, "id=?", new String[] { Integer.toString(id) });
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return true;
	}
}
