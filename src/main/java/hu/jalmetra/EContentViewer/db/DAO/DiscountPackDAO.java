/*
 * Stores discount packs (an id, a name and an image reference) in the discount_pack SQLite table
 * and reads them back. getContentValues and initWithContentValues convert between a DiscountPack
 * and a column-keyed ContentValues. The object reads turn each cursor row into ContentValues
 * through Toolkit before building the pack. Reads open the shared DatabaseHandler, run a raw query
 * and close both cursor and handler in finally, so errors are only printed and show up as a null
 * or partial result. A single lazily created instance is shared through getInstance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountPack;

import java.util.ArrayList;
import java.util.List;

public class DiscountPackDAO extends DAOBase<DiscountPack> {
	public static final String TABLE = "discount_pack";
	
	/**
	 * Schema used to create the table; the \r\n pieces only format the statement text, and IF NOT
	 * EXISTS makes running it again harmless.
	 */
	public static final String CREATE_TABLE = 	 
		"CREATE TABLE IF NOT EXISTS " + TABLE +"(\r\n" +
		"id integer primary key not null," +
		"\r\nimage text," +
		"\r\nname text)";
	
	/**
	 * Removes every row but leaves the table and its schema in place.
	 */
	public static final String EMPTY = "DELETE FROM " + TABLE;
	
	static DiscountPackDAO instance = null;
	
	private DiscountPackDAO(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns the shared instance, creating it on first call with the application context so the
	 * DAO never holds on to the caller's shorter-lived context.
	 */
	public static DiscountPackDAO getInstance(Context ctx) {
		if(instance == null) {
			instance = new DiscountPackDAO(ctx.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Keys match the column names in CREATE_TABLE so the map can be passed straight to insert.
	 */
	@Override
	public ContentValues getContentValues(DiscountPack dp) {

		ContentValues cv = new ContentValues();
		cv.put("id", dp.getId());
		cv.put("name", dp.getName());
		cv.put("image", dp.getImage());
		
		return cv;
	}

	/**
	 * Rebuilds a pack from a row map, reading each column by name; the constructor arguments are
	 * id, name, image in that order, which differs from the column order.
	 */
	@Override
	public DiscountPack initWithContentValues(ContentValues cv) {
		
		return new DiscountPack(cv.getAsInteger("id"), cv.getAsString("name"), cv.getAsString("image"));
	}
	
	/**
	 * Returns the row with the given id, or null when none exists or the query throws; only the
	 * first row of the cursor is read.
	 */
	@Override
	public DiscountPack selectById(int id) {
		DiscountPack dp = null;
		
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				dp = initWithContentValues(Toolkit.convertToContentValues(cursor));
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
		
		return dp;
	}
	
	/**
	 * Returns the packs whose id is in ids, in the order the database yields them. The result is
	 * null if the query fails before a cursor is obtained, and a partial list if it fails while
	 * rows are being read.
	 */
	public List<DiscountPack> select(List<Integer> ids) {
		List<DiscountPack> dps = null;
		StringBuilder sb = new StringBuilder();
		
		// Builds the parenthesised list for the IN clause, where every element except the last
		// gets a trailing comma; for example [3, 7, 9] becomes "(3,7,9)", and an empty list gives
		// "()".
		sb.append("(");
		for(int i = 0; i < ids.size(); ++i) {
			sb.append(i==ids.size()-1?ids.get(i):String.valueOf(ids.get(i)) + ",");
		}
		sb.append(")");
		
		String col = sb.toString();
		String sql = "SELECT * FROM " + TABLE + " WHERE id in " + col;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				dps = new ArrayList<DiscountPack>();
				while (cursor.moveToNext()) {
					dps.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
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
		
		return dps;		
	}
	
	
	public List<DiscountPack> selectAll() {
		List<DiscountPack> dps = null;
		
		String sql = "SELECT * FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				dps = new ArrayList<DiscountPack>();
				while (cursor.moveToNext()) {
					dps.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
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
		
		return dps;		
	}
	
	/**
	 * Reads only the id column, so no object conversion is needed; same null and partial-result
	 * behaviour as the other list reads.
	 */
	public List<Integer> selectAllIds() {
		List<Integer> ids = null;
		
		String sql = "SELECT id FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				ids = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					ids.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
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
		
		return ids;		
	}
	
	/**
	 * Inserts one pack and returns the new row id, or -1 if an exception was thrown.
	 */
	public long insertDiscountPack(DiscountPack dp) {
		long ret = -1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(dp));
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Inserts each pack in list order and reports progress after each row through
	 * Conn.sendProgress, counting from 1, so 3 is sent after the third pack. It neither opens nor
	 * closes the handler, and an exception ends the loop without any rollback here of rows already
	 * inserted.
	 */
	public void insertAll(List<DiscountPack> dps) {
		int i = 1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			for(DiscountPack dp : dps) {
				dbHandler.getDb().insert(TABLE, null, getContentValues(dp));
				Conn.sendProgress(i++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Deletes by id and returns false only when executing the statement throws, so deleting an id
	 * that does not exist still returns true.
	 */
	@Override
	public Boolean delete(int id) {
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
