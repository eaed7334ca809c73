/*
 * Creates, on demand, the SQLite tables for regions, discount categories, discount packs, discount
 * values, discounts, suppliers and discount cards in the database held by DatabaseHandler. A
 * lazily built singleton exposes the single creation method. Each statement is CREATE TABLE IF NOT
 * EXISTS, so the method can run on every start without touching tables or rows that already exist.
 * The tables refer to each other only through plain id columns such as discount_id, supplier_id
 * and region_id; no foreign keys are declared.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

public class DBManager {
	/**
	 * Stays null until the first getInstance call builds the one shared object.
	 */
	private static DBManager instance = null;	
	private DBManager() {
		
	}
	
	/**
	 * Synchronized so that two threads making the first call together still get the same instance.
	 */
	public static synchronized DBManager getInstance() {
		if (instance == null) {
			   instance = new DBManager();
		}
		return instance;
	}

	/**
	 * The statements run one by one with no transaction, so if one throws, the catch skips the
	 * rest while tables already created stay. Errors are only printed, so the caller cannot tell
	 * whether the tables exist.
	 */
	public void createDiscountTablesIfNeeded(Context context) {
		try {
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS region(\r\n" +
					"id integer primary key not null,\r\n" +
					"name text)");
			
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS discount_category(\r\n" +
					"id integer primary key not null,\r\n" +
					"file_id integer,\r\n" +
					"name text)");
			
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS discount_pack(\r\n" +
					"id integer primary key not null,\r\n" +
					"image text,\r\n" +
					"name text)");
			
			// Rows link to discount_pack and discount through discount_pack_id and discount_id.
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS discount_value(\r\n" +
					"id integer primary key not null,\r\n" +
					"discount_pack_id integer,\r\n" +
					"discount_id integer,\r\n" +
					"short_description text,\r\n" +
					"description text,\r\n" +
					"supplier_name text,\r\n" +
					"number integer)");
			
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS discount(\r\n" +
					"id integer primary key not null,\r\n" +
					"supplier_id integer,\r\n" +
					"card_id integer,\r\n" +
					"category_id integer,\r\n" +
					"description text,\r\n" +
					"date_from real,\r\n" +
					"date_till real)");
			
			// Coordinates are stored as real columns and addresses as text.
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS supplier(\r\n" +
					"id integer primary key not null,\r\n" +
					"category_id integer,\r\n" +
					"region_id integer,\r\n" +
					"name text,\r\n" +
					"city text,\r\n" +
					"address text,\r\n" +
					"description text,\r\n" +
					"email text,\r\n" +
					"fax text,\r\n" +
					"phone1 text,\r\n" +
					"phone2 text,\r\n" +
					"postcode text,\r\n" +
					"web text,\r\n" +
					"googleplus text,\r\n" +
					"latitude real,\r\n" +
					"longitude real,\r\n" +
					"urls text)");
			
			DatabaseHandler.getInstance(context).getDb().execSQL("CREATE TABLE IF NOT EXISTS discount_card(\r\n" +
					"id integer primary key not null,\r\n" +
					"description text,\r\n" +
					"image_url,\r\n" +
					"name text)");
		} catch (SQLException e) {
			e.printStackTrace();
		}	catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
