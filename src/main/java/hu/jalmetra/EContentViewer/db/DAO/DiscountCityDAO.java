/*
 * Persists DiscountCity entries, each a city name tied to a card id, in the discount_city table
 * through one shared instance built on the application context. Rows are keyed by name, so lookups
 * and deletes take a name, and selectById and delete(int) do no database work. Queries open the
 * DatabaseHandler, map each cursor row through Toolkit's ContentValues conversion and
 * initWithContentValues, and close the cursor and handler in finally. insertAll reports progress
 * to Conn after each row.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountCity;

import java.util.ArrayList;
import java.util.List;

public class DiscountCityDAO extends DAOBase<DiscountCity> {
	
	public static final String TABLE = "discount_city";
	/**
	 * name is the primary key, so a name can belong to only one card, and a second insert with the
	 * same name makes insert return -1. card_id is declared as number, which SQLite stores with
	 * numeric affinity.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS "+TABLE+"(\r\n"+
			"name text primary key not null,\r\n"+
			"card_id number)";
	public static final String EMPTY = "DELETE FROM "+TABLE;
	static DiscountCityDAO instance = null;
	public DiscountCityDAO(Context ctx) {
		super(ctx);
	}
	/**
	 * Creates the instance on the first call and returns that instance afterwards, ignoring later
	 * context arguments.
	 */
	public static DiscountCityDAO getInstance(Context ctx){
		if(instance == null){
			instance = new DiscountCityDAO(ctx.getApplicationContext());
			} 
		return instance;
		}
	@Override
	public ContentValues getContentValues(DiscountCity object) {
		ContentValues cv = new ContentValues();
		cv.put("name", object.getName());
		cv.put("card_id", object.getCardId());
		return cv;
	}

	@Override
	public DiscountCity initWithContentValues(ContentValues cv) {
		// card_id is unboxed with intValue, so a row whose card_id is null throws here. In the
		// select methods that exception is caught and printed.
		return new DiscountCity(cv.getAsString("name"), cv.getAsInteger("card_id").intValue());
	}

	/**
	 * Always returns null because rows have no integer key; lookups go through selectByName.
	 */
	@Override
	public DiscountCity selectById(int id) {
		return null;
	}
	
	public DiscountCity selectByName(String name) {
		DiscountCity city = null;
		// The name is passed as a bound argument, so quotes inside it need no escaping.
		String sql = "SELECT * FROM "+TABLE+" WHERE name=?";
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[]{name});
			// city stays null when no row has the name or when any step throws.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				city = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		return city;
	}
	
	/**
	 * An empty table gives an empty list. The result is null only if the query fails before the
	 * list is created.
	 */
	public List<DiscountCity> selectAll(){
		List<DiscountCity> cities = null;
		String sql = "SELECT * FROM "+TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (cursor != null) {
				cities = new ArrayList<DiscountCity>();
				while(cursor.moveToNext()){
					cities.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		return cities;
	}
	
	/**
	 * Returns every city for the card, or an empty list if there are none. An exception during the
	 * loop returns the rows read so far.
	 */
	public List<DiscountCity> selectAllByCard(int  cardId){
		List<DiscountCity> cities = null;
		String sql = "SELECT * FROM "+TABLE+" WHERE card_id="+cardId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (cursor != null) {
				cities = new ArrayList<DiscountCity>();
				while(cursor.moveToNext()){
					cities.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		return cities;
	}
	/**
	 * Returns the new row id, or -1 when the insert fails, for example on a duplicate name.
	 */
	public long insertDiscountCity(DiscountCity item){
		long ret= -1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(item));
			dbHandler.getDb().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * open() is not called here, so the database must already be open. Each inserted row sends the
	 * next count, starting at 1. An exception ends the loop, and rows inserted before it are kept.
	 */
	public void insertAll(List<DiscountCity> cities){
		try {
			DatabaseHandler dBHandler = DatabaseHandler.getInstance(getContext());
			int counter=1;
			for(DiscountCity dc : cities){
				dBHandler.getDb().insert(TABLE, null, getContentValues(dc));
				Conn.sendProgress(counter++);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Always returns true without touching the table, since rows are keyed by name; delete(String)
	 * is the overload that removes rows.
	 */
	@Override
	public Boolean delete(int id) {
		return true;
	}
	
	/**
	 * Returns false only when opening or deleting throws; a name with no matching row still gives
	 * true.
	 */
	public Boolean delete(String name) {
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.getDb().delete(TABLE, "name=?", new String[]{name});
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;  
		} finally {
			if (dbHandler != null)
				dbHandler.close();
		}
		return true;
	}
}
