/*
 * Maps discount cards to and from rows of the discount_card table, using the same
 * cursor-to-ContentValues path as the other DAOs. Reads open the shared DatabaseHandler, convert
 * rows with Toolkit.convertToContentValues and initWithContentValues, and close the cursor and
 * handler in finally. Cards carry no child records, so no other DAO is called after a read or
 * insert. A card can also be found from a discount pack by joining through discount and
 * discount_value.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountCard;

import java.util.ArrayList;
import java.util.List;

public class DiscountCardDAO extends DAOBase<DiscountCard> {

	public static final String TABLE = "discount_card";
	public static final String EMPTY = "DELETE FROM " + TABLE;
	/**
	 * The image_url column is declared without a type.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS discount_card(\r\n"
			+ "id integer primary key not null,\r\n"
			+ "description text,\r\n"
			+ "image_url,\r\n" 
			+ "name text)";

	static DiscountCardDAO instance = null;

	public DiscountCardDAO(Context ctx) {
		super(ctx);
	}

	public static DiscountCardDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new DiscountCardDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(DiscountCard item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("name", item.getName());
		cv.put("description", item.getDescription());
		cv.put("image_url", item.getImageUrl());

		return cv;
	}

	@Override
	public DiscountCard initWithContentValues(ContentValues values) {
		// Constructor arguments are in the order id, name, description, image_url.
		DiscountCard card = new DiscountCard(
				values.getAsInteger("id"), 
				values.getAsString("name"), 
				values.getAsString("description"), 
				values.getAsString("image_url"));
		return card;
	}

	@Override
	public DiscountCard selectById(int id) {
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		Cursor c = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				// Returning inside try still runs finally, so the cursor and handler close after
				// the row is converted.
				return initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return null;
	}
	
	public DiscountCard selectByPackId(int packId) {
		// Follows discount_pack to discount_value by discount_pack_id, then to discount by
		// discount_id, then to discount_card by card_id. DISTINCT collapses repeats when several
		// discounts of one card are in the pack.
		String sql = "SELECT DISTINCT discount_card.id, discount_card.description, discount_card.image_url, discount_card.name " +
				"FROM discount_card, discount_pack, discount, discount_value " +
				"WHERE discount_card.id = discount.card_id " +
				"AND discount_value.discount_id = discount.id " +
				"AND discount_value.discount_pack_id = discount_pack.id " +
				"AND discount_pack.id = " + packId;
		DatabaseHandler dbHandler = null;
		Cursor c = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			// If the pack links to several cards, only the first returned row is used; no match
			// returns null.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				return initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return null;
	}

	public List<DiscountCard> selectAll() {
		String sql = "SELECT * FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor c = null;
		List<DiscountCard> data = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			// A non-null cursor always yields a list, empty for an empty table. An exception
			// before this point returns null.
			if (c != null) {
				data = new ArrayList<DiscountCard>();
				while (c.moveToNext()) {
					data.add(initWithContentValues(Toolkit.convertToContentValues(c)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}

		return data;

	}

	/**
	 * Insert a DiscountCard to database
	 * @param item The discount card to be inserted
	 * @return The row ID of the inserted card, or -1 if not inserted
	 */
	public long insertDiscountCard(DiscountCard item) {
		DatabaseHandler dbHandler = null;
		long ret = -1;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			// Holds the new row ID, or -1 when the insert fails.
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(item));
			dbHandler.getDb().close();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void insertAll(List<DiscountCard> data) {
		DatabaseHandler dbHandler = null;
		int progress = 1;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext());

			for (DiscountCard card : data) {
				// The insert result is ignored, so a failed row is skipped silently and progress
				// still advances for it.
				dbHandler.getDb().insert(TABLE, null, getContentValues(card));
				Conn.sendProgress(progress++);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Boolean delete(int id) {
		// The id is concatenated straight into the statement.
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		// Returns true even when no row had that id; false comes only from an exception.
		return true;
	}
}
