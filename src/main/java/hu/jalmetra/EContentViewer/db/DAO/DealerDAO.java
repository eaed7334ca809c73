/*
 * Maps dealers to and from rows of the dealer table and attaches each dealer's products through
 * ProductDAO. Rows are read with raw queries on the shared DatabaseHandler. Each cursor row is
 * turned into ContentValues by Toolkit.convertToContentValues and then into a Dealer by
 * initWithContentValues. Every read closes its cursor and handler before any product lookup
 * starts. Inserts write the dealer row first and pass its products to ProductDAO only when that
 * row went in.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Dealer;

import java.util.ArrayList;
import java.util.List;

public class DealerDAO extends DAOBase<Dealer> {

	public static final String TABLE = "dealer";
	public static final String EMPTY = "DELETE FROM " + TABLE;
	/**
	 * The address column holds the dealer's street, and note is the last column.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS dealer(\r\n"
			+ "id integer primary key not null,\r\n"
			+ "name text,\r\n"
			+ "public_name text,\r\n"
			+ "city text,\r\n"
			+ "postcode text,\r\n"
			+ "address text,\r\n"
			+ "phone text,\r\n"
			+ "note text)";

	/**
	 * Cached instance handed out by getInstance; it is created on the first call and reused after
	 * that.
	 */
	static DealerDAO instance = null;

	public DealerDAO(Context ctx) {
		super(ctx);
	}

	public static DealerDAO getInstance(Context ctx) {
		if (instance == null) {
			// Built from the application context, so the cached DAO holds that context rather than
			// the caller's.
			instance = new DealerDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(Dealer item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("name", item.getName());
		cv.put("public_name", item.getPublicName());
		cv.put("city", item.getCity());
		cv.put("postcode", item.getPostcode());
		// The street is stored under "address"; initWithContentValues reads the same key back into
		// setStreet, so the two mappings must change together.
		cv.put("address", item.getStreet());
		cv.put("phone", item.getPhone());
		cv.put("note", item.getNote());

		return cv;
	}

	@Override
	public Dealer initWithContentValues(ContentValues values) {
		// Keys must match the column names in CREATE_TABLE, because getContentValues writes them
		// and query rows supply them.
		Dealer dealer = new Dealer();
		dealer.setId(values.getAsInteger("id"));
		dealer.setName(values.getAsString("name"));
		dealer.setPublicName(values.getAsString("public_name"));
		dealer.setCity(values.getAsString("city"));
		dealer.setPostcode(values.getAsString("postcode"));
		dealer.setStreet(values.getAsString("address"));
		dealer.setPhone(values.getAsString("phone"));
		dealer.setNote(values.getAsString("note"));
		return dealer;
	}

	@Override
	public Dealer selectById(int id) {
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		Cursor c = null;
		Dealer dealer = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			// An empty result leaves dealer null, so the method returns null and skips the product
			// lookup.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				dealer = initWithContentValues(Toolkit.convertToContentValues(c));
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

		// Products are fetched only after the dealer cursor and handler are closed in finally.
		if (dealer != null) {
			dealer.setProducts(ProductDAO.getInstance(getContext()).selectAllByDealer(dealer.getId()));
		}

		return dealer;

	}

	public List<Dealer> selectAll() {
		String sql = "SELECT * FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor c = null;
		List<Dealer> data = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			// The list is created only for a non-null cursor. An empty table gives an empty list,
			// while an exception before this point returns null.
			if (c != null) {
				data = new ArrayList<Dealer>();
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

		// Each dealer gets its own ProductDAO query, so N dealers cost N extra lookups.
		if (data != null && !data.isEmpty()) {
			for (Dealer dealer : data) {
				dealer.setProducts(ProductDAO.getInstance(getContext()).selectAllByDealer(dealer.getId()));
			}
		}
		return data;

	}
	
	public List<Dealer> selectAll(List<Integer> dealerIds){
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// Joins the ids with commas and no trailing comma. For example, [3, 7] becomes "(3,7)" and
		// [5] becomes "(5)"; an empty list yields "()".
		for( int i = 0; i < dealerIds.size(); i++ ) {
			sb.append( i == dealerIds.size()-1 ? dealerIds.get(i) : dealerIds.get(i) + ",");
		}
		sb.append(")");
		String sql = "SELECT * FROM " + TABLE + " WHERE id in " + sb.toString();
		DatabaseHandler dbHandler = null;
		Cursor c = null;
		List<Dealer> data = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			if (c != null) {
				data = new ArrayList<Dealer>();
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

		if (data != null && !data.isEmpty()) {
			for (Dealer dealer : data) {
				dealer.setProducts(ProductDAO.getInstance(getContext()).selectAllByDealer(dealer.getId()));
			}
		}
		return data;
	}
	
	public List<Integer> selectAllIds() {
		String sql = "SELECT id FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor c = null;
		List<Integer> data = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, null);

			if (c != null) {
				data = new ArrayList<Integer>();
				while (c.moveToNext()) {
					// Only the id column is selected, so no Dealer objects are built and no
					// products are loaded.
					int id = c.getInt(c.getColumnIndex("id"));
					data.add(id);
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
	 * Insert a Dealer to database
	 * @param dealer The dealer to be inserted
	 * @return The row ID of the inserted dealer, or -1 if not inserted
	 */
	public long insertDealer(Dealer dealer) {
		DatabaseHandler dbHandler = null;
		long ret = -1;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(dealer));
			// The products are inserted only when the dealer insert returned a row ID, never -1.
			if (ret != -1) {
				ProductDAO.getInstance(getContext()).insertAll(dealer.getProducts());
			}
			dbHandler.getDb().close();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays -1 when the insert failed or threw before assigning a value.
		return ret;
	}

	public void insertAll(List<Dealer> data) {
		DatabaseHandler dbHandler = null;
		int progress = 1;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext());

			for (Dealer dealer : data) {
				// The insert result decides only whether this dealer's products are written;
				// failures do not stop the loop.
				long ret = dbHandler.getDb().insert(TABLE, null, getContentValues(dealer));
				if (ret != -1) {
					ProductDAO.getInstance(getContext()).insertAll(dealer.getProducts());
				}
				
				// Reports 1, 2, 3, … after each dealer, whether or not its insert succeeded. An
				// exception ends the loop, and the rows already written stay.
				Conn.sendProgress(progress++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
}
