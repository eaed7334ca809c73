/*
 * Maps Supplier objects to and from rows of the supplier table in the app's SQLite database and
 * looks suppliers up by id, discount value, region, pack, card, city, name, category or distance.
 * Each query opens the shared DatabaseHandler, walks a Cursor, turns rows into ContentValues
 * through Toolkit.convertToContentValues and then into Supplier objects through
 * initWithContentValues, and closes cursor and handler in finally. Queries that return whole
 * suppliers usually attach their discounts from DiscountDAO after the handler is closed, while
 * id-only queries return Integer lists that a caller can later hand to select. Exceptions are
 * printed and swallowed, so failures show up as null, a partial list or -1.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One shared DAO for the supplier table, reached through getInstance. Row conversion lives in the
 * two ContentValues methods, which every read and insert here goes through.
 */
public class SupplierDAO extends DAOBase<Supplier> {

	/**
	 * Column names here are the keys used by getContentValues and initWithContentValues. urls
	 * holds a JSON object of string pairs. The "\r\n" pieces only split the statement over lines;
	 * SQLite reads them as whitespace.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS supplier("
											+ "\r\n"
											+ "id integer primary key not null,"
											+ "\r\n"
											+ "category_id integer,"
											+ "\r\n"
											+ "region_id integer,"
											+ "\r\n"
											+ "name text,"
											+ "\r\n"
											+ "city text,"
											+ "\r\n"
											+ "address text,"
											+ "\r\n"
											+ "description text,"
											+ "\r\n"
											+ "email text,"
											+ "\r\n"
											+ "fax text,"
											+ "\r\n"
											+ "phone1 text,"
											+ "\r\n"
											+ "phone2 text,"
											+ "\r\n"
											+ "postcode text,"
											+ "\r\n"
											+ "web text,"
											+ "\r\n"
											+ "googleplus text,"
											+ "\r\n"
											+ "latitude real,"
											+ "\r\n"
											+ "longitude real,"
											+ "\r\n"
											+ "urls text)";
	
	public static final String TABLE = "supplier";
	/**
	 * Removes every row but keeps the table and its schema.
	 */
	public static final String EMPTY = "DELETE FROM supplier";
	
	/**
	 * Holds the single instance built lazily by getInstance; it lives as long as the process.
	 */
	static SupplierDAO instance = null;

	private SupplierDAO(Context context) {
		super(context);
	}

	public static SupplierDAO getInstance(Context context) {
		if (instance == null) {
			// The application context is stored instead of the caller's, so this long-lived object
			// does not keep a short-lived context such as an Activity alive.
			instance = new SupplierDAO(context.getApplicationContext());
		}

		return instance;
	}

	@Override
	public ContentValues getContentValues(Supplier item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("category_id", item.getCategoryId());
		cv.put("region_id", item.getRegionId());
		cv.put("name", item.getName());
		cv.put("city", item.getCity());
		cv.put("address", item.getAddress());
		cv.put("description", item.getDescription());
		cv.put("email", item.getEmail());
		cv.put("fax", item.getFax());
		cv.put("googleplus", item.getGooglePlus());
		cv.put("phone1", item.getPhone1());
		cv.put("phone2", item.getPhone2());
		cv.put("postcode", item.getPostcode());
		cv.put("web", item.getWeb());
		cv.put("latitude", item.getLatitude());
		cv.put("longitude", item.getLongitude());
		Map<String, String> urls = item.getUrls();
		// A null map leaves the urls key out, so an insert stores NULL there. A map such as
		// {"site":"x"} is stored as the JSON text of that object.
		if (urls != null) {
			cv.put("urls", 
					new Gson().toJson(urls, new TypeToken<Map<String, String>>(){}.getType()));
		}
		return cv;
	}

	@Override
	public Supplier initWithContentValues(ContentValues contentValues) {
		Supplier supplier = new Supplier();
		supplier.setId(contentValues.getAsInteger("id"));
		supplier.setCategoryId(contentValues
				.getAsInteger("category_id"));
		supplier.setRegionId(contentValues
				.getAsInteger("region_id"));
		supplier.setName(contentValues
				.getAsString("name"));
		supplier.setCity(contentValues
				.getAsString("city"));
		supplier.setAddress(contentValues
				.getAsString("address"));
		supplier.setDescription(contentValues
				.getAsString("description"));
		supplier.setEmail(contentValues
				.getAsString("email"));
		supplier.setFax(contentValues
				.getAsString("fax"));
		supplier.setGooglePlus(contentValues
				.getAsString("googleplus"));
		supplier.setPhone1(contentValues
				.getAsString("phone1"));
		supplier.setPhone2(contentValues
				.getAsString("phone2"));
		supplier.setPostcode(contentValues
				.getAsString("postcode"));
		supplier.setWeb(contentValues
				.getAsString("web"));
		supplier.setLatitude(contentValues
				.getAsDouble("latitude"));
		supplier.setLongitude(contentValues
				.getAsDouble("longitude"));
		
		String sUrls = contentValues.getAsString("urls");
		// Gson returns null for null input, so a NULL urls column gives a null map, matching what
		// getContentValues wrote.
		Map<String, String> urls = new Gson().fromJson(sUrls, 
				new TypeToken<Map<String, String>>(){}.getType());
		supplier.setUrls(urls);
		return supplier;
	}

	@Override
	public Supplier selectById(int id) {
		Supplier supplier = null;
		String sql = "SELECT * FROM supplier WHERE id=" + id;

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor && 0 != cursor.getCount()) {
				cursor.moveToFirst();
				supplier = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		
		// Discounts are loaded only after this method's cursor and handler are closed, and only
		// when a supplier was found.
		if (supplier != null) {
			supplier.setDiscounts(
					DiscountDAO.getInstance(this.getContext()).selectBySupplier(supplier.getId()));
		}

		return supplier;
	}
	
	/**
	 * Finds the supplier that owns a discount value by following discount_value.discount_id to
	 * discount.id and discount.supplier_id to supplier.id. For valueId 7 it takes the
	 * discount_value row 7, its discount, then that discount's supplier. Only the first matching
	 * row is used.
	 */
	public Supplier selectByDiscountValue(int valueId) {
		Supplier supplier = null;
		// SQLite allows the result aliases in WHERE. The extra alias columns are returned too, but
		// initWithContentValues reads only the supplier keys.
		String sql = "SELECT supplier.*, discount.supplier_id AS dsid, discount.id AS did, discount_value.id AS dvid, discount_value.discount_id AS dvdid "
				+ "FROM supplier, discount, discount_value "
				+ "WHERE supplier.id = dsid AND did = dvdid AND dvid = " + valueId;
		
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor && 0 != cursor.getCount()) {
				cursor.moveToFirst();
				supplier = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		
		if (supplier != null) {
			supplier.setDiscounts(DiscountDAO.getInstance(this.getContext()).selectBySupplier(supplier.getId()));
		}
		
		return supplier;
	}

	/**
	 * Returns ids only. A region with no suppliers gives an empty list, and a query that throws
	 * before the list is made gives null.
	 */
	public List<Integer> selectByRegionId(int regionId) {
		List<Integer> suppliers = null;
		String sql = "SELECT id FROM supplier WHERE region_id=" + regionId;

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		return suppliers;
	}

	/**
	 * packId is matched against discount_pack.id through discount_value.discount_pack_id. DISTINCT
	 * keeps a supplier with several discount values in the same pack from being listed more than
	 * once.
	 */
	public List<Integer> selectByCardType(int packId) {
		List<Integer> suppliers = null;
		String sql = "SELECT DISTINCT supplier.id "
				+ "FROM supplier, discount, discount_value, discount_pack "
				+ "WHERE discount.supplier_id=supplier.id AND "
				+ "discount_value.discount_id=discount.id AND "
				+ "discount_value.discount_pack_id=discount_pack.id AND "
				+ "discount_pack.id=" + packId;

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("supplier.id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		return suppliers;
	}

	/**
	 * Same id-only pattern as selectByCardType, but links suppliers to a card through
	 * discount.card_id.
	 */
	public List<Integer> selectByCard(int cardId) {
		List<Integer> suppliers = null;
		String sql = "SELECT DISTINCT supplier.id FROM supplier, discount, discount_card "
				+ "WHERE discount.card_id = discount_card.id AND "
				+ "supplier.id = discount.supplier_id AND "
				+ "discount_card.id=" + cardId;

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("supplier.id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		return suppliers;
	}

	/**
	 * The argument is bound as a parameter and no wildcards are added, so it matches the whole
	 * city value unless the caller puts % or _ in it. SQLite's LIKE ignores ASCII case by default.
	 */
	public List<Integer> selectByCityName(String cityName) {
		List<Integer> suppliers = null;
		String sql = "SELECT DISTINCT id FROM supplier WHERE city LIKE ?";

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[] { String.valueOf(cityName) });
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
			
		}
		return suppliers;
	}

	/**
	 * Builds an IN list by joining the ids with commas: [3, 5, 8] gives "(3,5,8)". An empty list
	 * gives "()", which SQLite accepts and which matches no rows. A null list throws
	 * NullPointerException, because this loop runs before the try block.
	 */
	public List<Integer> selectByCategoryIds(List<Integer> ids) {
		List<Integer> suppliers = null;

		StringBuilder where = new StringBuilder();
		where.append("(");
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == (ids.size() - 1) ? ids.get(i) : ids.get(i) + ",");
		}
		where.append(")");

		String sql = "SELECT id FROM supplier WHERE category_id in "
				+ where.toString();

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("supplier.id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}

		return suppliers;
	}
	
	/**
	 * Same IN list as selectByCategoryIds, but returns full suppliers. Unlike select and
	 * selectAll, it does not attach discounts.
	 */
	public List<Supplier> selectByCategories(List<Integer> ids) {
		List<Supplier> suppliers = null;

		StringBuilder where = new StringBuilder();
		where.append("(");
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == (ids.size() - 1) ? ids.get(i) : ids.get(i) + ",");
		}
		where.append(")");

		String sql = "SELECT * FROM supplier WHERE category_id in "
				+ where.toString();

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Supplier>();
				while (cursor.moveToNext()) {
					suppliers.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}

		return suppliers;
	}

	public List<Integer> selectByName(String name) {
		List<Integer> suppliers = null;
		String sql = "SELECT id FROM supplier WHERE name like ?";

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			// The name is wrapped in % wildcards, so "bak" matches any name containing it, such as
			// "Bakery". SQLite's LIKE ignores ASCII case.
			cursor = dbHandler.rawQuery(sql, new String[] { "%" + name + "%" });
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor
							.getColumnIndex("id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		return suppliers;
	}

	/**
	 * Filters every supplier in memory, not in SQL. selectAll also loads each supplier's
	 * discounts, so this call costs one discount query per supplier. Ids come back in selectAll's
	 * row order, and a null result from selectAll gives an empty list.
	 */
	public List<Integer> selectByDistance(double kms, double latitude,
			double longitude) {
		List<Supplier> suppliers = SupplierDAO.getInstance(this.getContext())
				.selectAll();
		List<Integer> ids = new ArrayList<Integer>();
		if (null != suppliers) {
			// The two Location objects are reused for every supplier. Only their coordinates are
			// set, and distanceTo needs only those, so the empty provider name does not matter.
			Location supplierLocation = new Location("");
			Location targetLocation = new Location("");
			targetLocation.setLatitude(latitude);
			targetLocation.setLongitude(longitude);
			for (Supplier s : suppliers) {
				double lat = s.getLatitude();
				double lon = s.getLongitude();

				supplierLocation.setLatitude(lat);
				supplierLocation.setLongitude(lon);
				
				// kms * 1000 -> because the next method, returns distance in meters 
				if (supplierLocation.distanceTo(targetLocation) <= kms * 1000) {
					ids.add(s.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * Returns null if the cursor is null. The finally block still closes the handler on that early
	 * return.
	 */
	public List<Supplier> selectAll() {
		String sql = "SELECT * FROM supplier";
		List<Supplier> suppliers = null;
		DatabaseHandler db = null;
		Cursor cursor = null;
		try {
			db = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			suppliers = new ArrayList<Supplier>();
			while (cursor.moveToNext()) {
				suppliers.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}

		// Runs after the handler is closed and issues one DiscountDAO query per supplier.
		if (suppliers != null && !suppliers.isEmpty()) {
			for (Supplier supplier : suppliers) {
				supplier.setDiscounts(DiscountDAO.getInstance(this.getContext()).selectBySupplier(supplier.getId()));
			}
		}
		return suppliers;
	}

	/**
	 * Returns every supplier id in the table's row order, unsorted.
	 */
	public List<Integer> selectAllId() {
		List<Integer> suppliers = null;
		String sql = "SELECT id FROM supplier";

		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (null != cursor) {
				suppliers = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					suppliers.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (null != dbHandler) {
				dbHandler.close();
			}
		}
		return suppliers;
	}

	/**
	 * A null ids list yields an empty list without touching the database. An empty list builds
	 * "()" and matches nothing. The results are sorted by name, not by the order of ids, and ids
	 * with no row are dropped.
	 */
	public List<Supplier> select(List<Integer> ids) {
		List<Supplier> suppliers = null;
		if (ids == null) {
			suppliers = new ArrayList<Supplier>();
		} else {
			StringBuilder where = new StringBuilder();
			where.append("(");
			for (int i = 0; i < ids.size(); i++) {
				where.append(i == (ids.size() - 1) ? ids.get(i) : ids.get(i)
						+ ",");
			}
			where.append(")");

			String sql = "SELECT * FROM supplier WHERE id in "
					+ where.toString() + " ORDER BY name ASC";

			DatabaseHandler dbHandler = null;
			Cursor cursor = null;
			try {
				dbHandler = DatabaseHandler.getInstance(this.getContext())
						.open();
				cursor = dbHandler.rawQuery(sql, null);
				if (null != cursor) {
					suppliers = new ArrayList<Supplier>();
					while (cursor.moveToNext()) {
						suppliers.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}

				if (null != dbHandler) {
					dbHandler.close();
				}
			}
			
			// Discounts are attached only after the handler is closed, one query per supplier.
			if (suppliers != null && !suppliers.isEmpty()) {
				for (Supplier supplier : suppliers) {
					supplier.setDiscounts(DiscountDAO.getInstance(this.getContext()).selectBySupplier(supplier.getId()));
				}
			}
		}

		return suppliers;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails or an exception is caught.
	 */
	public long insertSupplier(Supplier supplier) {
		long ret = -1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					this.getContext()).open();		
			ret = dbHandler.getDb().insert(TABLE, null,
					getContentValues(supplier));
			// Discounts are stored only when the supplier row was inserted, so a failed insert
			// leaves no discount rows for it.
			if (ret != -1) {		
				DiscountDAO.getInstance(this.getContext()).insertDiscounts(supplier.getDiscounts());
			}
			// Closes the underlying database directly rather than calling the handler's close,
			// unlike the query methods above.
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Neither opens nor closes the database, so the handler's database must already be open when
	 * this is called. An exception stops the loop, and suppliers already inserted stay in the
	 * table.
	 */
	public void insertAll(List<Supplier> suppliers) {
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(
					this.getContext());
			int progress = 1;
			for (Supplier supplier : suppliers) {
				long ret = dbHandler.getDb().insert(TABLE, null, getContentValues(supplier));
				if (ret != -1) {			
					// Uses DiscountDAO.insertAll, not insertDiscounts as insertSupplier does.
					DiscountDAO.getInstance(this.getContext()).insertAll(supplier.getDiscounts());
				}
				// Progress counts suppliers processed, including failed inserts. It sends 1 after
				// the first supplier, 2 after the second, and so on.
				Conn.sendProgress(progress++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
