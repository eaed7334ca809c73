/*
 * Persists DiscountCategory objects in the discount_category SQLite table through one shared
 * instance built on the application context. getContentValues and initWithContentValues map
 * between an object and a row of columns. The query methods open the DatabaseHandler, read a
 * cursor, turn each row into ContentValues with Toolkit and then into objects, and close the
 * cursor and handler in finally. Inserts and deletes write through the same handler, and insertAll
 * reports progress to Conn after each row.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.DiscountCategory;

import java.util.ArrayList;
import java.util.List;

public class DiscountCategoryDAO extends DAOBase<DiscountCategory> {

	public static final String TABLE = "discount_category";
	/**
	 * id is the primary key, so inserting an id that already exists makes SQLiteDatabase.insert
	 * return -1 instead of replacing the row.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS "+TABLE+"(\r\n"+
			"id integer primary key not null,\r\n"+
			"file_id integer,\r\n"+
			"name text)";
	/**
	 * Removes every row but keeps the table itself.
	 */
	public static final String EMPTY = "DELETE FROM "+TABLE;
	static DiscountCategoryDAO instance = null;
	private DiscountCategoryDAO(Context ctx){
		super(ctx);
	}
	    
	/**
	 * Creates the instance on the first call; later calls return that instance and ignore their
	 * context argument. Passing the application context keeps the cached instance from holding a
	 * shorter-lived context.
	 */
	public static DiscountCategoryDAO getInstance(Context ctx){
		if(instance == null){
			instance = new DiscountCategoryDAO(ctx.getApplicationContext());
			} 
		return instance;
		}
	
	@Override
	public ContentValues getContentValues(DiscountCategory category) {
		ContentValues cv = new ContentValues();
		cv.put("id", category.getId());
		cv.put("file_id", category.getFileId());
		cv.put("name", category.getName());
		return cv;
	}

	@Override
	public DiscountCategory initWithContentValues(ContentValues cv) {
		DiscountCategory dc = new DiscountCategory();
		dc.setId(cv.getAsInteger("id"));
		// Any exception while reading or setting file_id is swallowed, so a row without a usable
		// file_id still loads and keeps whatever file id the new object starts with.
		try{
			dc.setFileId(cv.getAsInteger("file_id"));
		}catch(Exception ex){}
		dc.setName(cv.getAsString("name"));
		return dc;
	}

	/**
	 * Returns null when no row has the id, or when any step throws, since the exception is only
	 * printed. Only the first row is read, which is the single match because id is the primary
	 * key.
	 */
	@Override
	public DiscountCategory selectById(int id) {
		DiscountCategory dc = null;
		String sql = "SELECT * FROM "+TABLE+" WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				dc = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHandler != null)
				dbHandler.close();
		}
		return dc;
	}

	public List<DiscountCategory> selectAll(){
		List<DiscountCategory> categories = null;
		String sql = "SELECT * FROM "+TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (cursor != null) {
				// The list is created only once the query has returned. No rows gives an empty
				// list, an exception before this point gives null, and an exception inside the
				// loop returns the rows read so far.
				categories = new ArrayList<DiscountCategory>();
				while(cursor.moveToNext()){
					categories.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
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
		return categories;
	}
	
	public List<Integer> selectAllId(){
		List<Integer> categories = null;
		String sql = "SELECT id FROM "+TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if (cursor != null) {
				categories = new ArrayList<Integer>();
				while(cursor.moveToNext()){
					// Only the id column is selected, so it is read directly by column name
					// instead of going through the row-to-object mapping.
					categories.add(cursor.getInt(cursor.getColumnIndex("id")));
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
		return categories;
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails or an exception is caught.
	 */
	public long insertCategory(DiscountCategory category){
		long ret= -1;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(category));
			dbHandler.getDb().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * open() is not called here, so the handler's database must already be open. Progress is sent
	 * as 1, 2, 3 and so on after each row. An exception stops the loop, and rows inserted before
	 * it stay in the table.
	 */
	public void insertAll(List<DiscountCategory> categories){
		try {
			DatabaseHandler dBHandler = DatabaseHandler.getInstance(getContext());
			int counter=1;
			for(DiscountCategory dc : categories){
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
	 * Returns false only when opening the handler or running the statement throws; an id with no
	 * matching row still gives true.
	 */
	@Override
	public Boolean delete(int id) {
		String sql = "DELETE FROM "+TABLE+" WHERE id="+id;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.execSQL(sql);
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
