/*
 * Stores discount values in the discount_value table and reads them back. Each value is tied to a
 * discount pack and a discount through id columns. Lookups go by id, by discount, by discount and
 * pack, or by pack and the discount's category. Objects are converted to and from column-keyed
 * ContentValues, and each cursor row passes through Toolkit.convertToContentValues before
 * initWithContentValues builds a DiscountValue. Query methods open the shared DatabaseHandler and
 * close cursor and handler in finally, printing any exception instead of throwing it. The category
 * lookup joins against the discount table, which this class does not create.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountValue;

import java.util.ArrayList;
import java.util.List;

public class DiscountValueDAO extends DAOBase<DiscountValue> {
	public static final String TABLE = "discount_value";
	
	/**
	 * discount_pack_id and discount_id hold ids of rows in the pack and discount tables; no
	 * foreign key constraint is declared, so nothing here stops them pointing at missing rows.
	 */
	public static final String CREATE_TABLE = 	 
		"CREATE TABLE IF NOT EXISTS " + TABLE +"(\r\n" +
		"id integer primary key not null," +
		"\r\ndiscount_pack_id integer," +
		"\r\ndiscount_id integer," +
		"\r\nshort_description text," +
		"\r\ndescription text," +
		"\r\nsupplier_name text," +
		"\r\nnumber integer)";
	
	/**
	 * Removes every row but leaves the table and its schema in place.
	 */
	public static final String EMPTY = "DELETE FROM " + TABLE;
	
	static DiscountValueDAO instance = null;
	
	private DiscountValueDAO(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns the shared instance, creating it on first call with the application context so the
	 * DAO never holds on to the caller's shorter-lived context.
	 */
	public static DiscountValueDAO getInstance(Context ctx) {
		if(instance == null) {
			instance = new DiscountValueDAO(ctx.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Column keys here must match both CREATE_TABLE and the keys read back in
	 * initWithContentValues, or values are lost on the round trip.
	 */
	@Override
	public ContentValues getContentValues(DiscountValue dv) {

		ContentValues cv = new ContentValues();
		cv.put("id", dv.getId());
		cv.put("discount_pack_id", dv.getDiscountPackId());
		cv.put("discount_id", dv.getDiscountId());
		cv.put("short_description", dv.getShortDescription());
		cv.put("description", dv.getDescription());
		cv.put("supplier_name", dv.getSupplierName());
		cv.put("number", dv.getNumber());
		
		return cv;
	}

	/**
	 * Reads each column by name, so extra columns in the map, such as the did and dcid aliases
	 * from selectByPackAndCategory, are ignored.
	 */
	@Override
	public DiscountValue initWithContentValues(ContentValues cv) {
		DiscountValue dv = new DiscountValue();
		dv.setId(cv.getAsInteger("id"));
		dv.setDiscountId(cv.getAsInteger("discount_id"));
		dv.setDiscountPackId(cv.getAsInteger("discount_pack_id"));
		dv.setShortDescription(cv.getAsString("short_description"));
		dv.setDescription(cv.getAsString("description"));
		dv.setSupplierName(cv.getAsString("supplier_name"));
		dv.setNumber(cv.getAsInteger("number"));
		
		return dv;
	}
	
	/**
	 * Returns the first row with the given id, or null when no row has that id or the query
	 * throws.
	 */
	@Override
	public DiscountValue selectById(int id) {
		DiscountValue dv = null;
		
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				dv = initWithContentValues(Toolkit.convertToContentValues(cursor));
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
		
		return dv;
	}
	
	/**
	 * Unlike the other list reads, this never returns null: the list exists from the start and
	 * comes back empty when nothing matches or the query fails early.
	 */
	public List<DiscountValue> selectByPackAndCategory(int pack_id, int category_id) {
		List<DiscountValue> dvList = new ArrayList<DiscountValue>();
		
		// Joins each value to its discount row and filters through the did and dcid aliases. For
		// example, pack 2 and category 5 keep a value with discount_pack_id 2 whose discount row
		// has category_id 5.
		String sql = "SELECT dv.*, discount.id AS did, discount.category_id AS dcid FROM discount_value AS dv, discount WHERE dv.discount_id = did AND dv.discount_pack_id = " +
				pack_id + " AND dcid = " + category_id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			// The getCount check guards the do-while, which would otherwise read from an empty
			// cursor before moveToNext is ever tested.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					dvList.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				} while (cursor.moveToNext());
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
		
		return dvList;
	}
	
	/**
	 * Returns all values of one discount across every pack. The result is null if the query fails
	 * before a cursor is obtained, and partial if it fails mid-read.
	 */
	public List<DiscountValue> selectAllByDiscount(int discount_id) {
		List<DiscountValue> dvs = null;
		
		String sql = "SELECT * FROM " + TABLE + " WHERE discount_id=" + discount_id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				dvs = new ArrayList<DiscountValue>();
				while (cursor.moveToNext()) {
					dvs.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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
		
		return dvs;		
	}
	
	/**
	 * Narrows selectAllByDiscount to a single pack; a row is returned only when both ids match.
	 */
	public List<DiscountValue> selectAllByDiscountAndPack(int discount_id, int pack_id) {
		List<DiscountValue> dvs = null;
		
		String sql = "SELECT * FROM " + TABLE + " WHERE discount_id=" + discount_id + " AND discount_pack_id=" + pack_id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				dvs = new ArrayList<DiscountValue>();
				while (cursor.moveToNext()) {
					dvs.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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
		
		return dvs;		
	}
	
	
	/**
	 * Returns every stored value in database order, with the same null and partial-result
	 * behaviour as the other list reads.
	 */
	public List<DiscountValue> selectAll() {
		List<DiscountValue> dvs = null;
		
		String sql = "SELECT * FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			
			if (cursor != null) {
				dvs = new ArrayList<DiscountValue>();
				while (cursor.moveToNext()) {
					dvs.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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
		
		return dvs;		
	}
	
	/**
	 * Inserts one value and returns the new row id, or -1 if an exception was thrown.
	 */
	public long insertDiscountValue(DiscountValue dv) {
		long ret = -1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(dv));
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Inserts in list order without opening or closing the handler and without progress reporting.
	 * An exception ends the loop, and nothing here rolls back rows already inserted.
	 */
	public void insertAll(List<DiscountValue> dvs) {
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			for(DiscountValue dv : dvs) {
				dbHandler.getDb().insert(TABLE, null, getContentValues(dv));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns false only if the statement throws, so a missing id still gives true.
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

	/**
	 * Removes every value of one discount across all packs; returns true unless the statement
	 * throws.
	 */
	public Boolean deleteAllByDiscount(int discount_id) {
	
		String sql = "DELETE FROM " + TABLE + " WHERE discount_id=" + discount_id;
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
