/*
 * Maps Region objects to the region table, which has id and name columns, and reads, inserts and
 * deletes them through the shared DatabaseHandler. Reads open the handler, run raw SQL, convert
 * cursor rows with Toolkit and initWithContentValues, and close everything in finally. The bulk
 * insert reports a running count through Conn.sendProgress after each row. Errors are printed, not
 * thrown, and show up as null, -1 or false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionDAO  extends DAOBase<Region> {

    
	public RegionDAO(Context ctx) { super(ctx);   }
	static RegionDAO instance = null;
	/**
	 * The first call builds the single shared instance from the application context. Later calls
	 * return that same instance.
	 */
	public static RegionDAO getInstance(Context context){
		if (instance == null) 
			instance = new RegionDAO( context.getApplicationContext() );
		return instance;
	}
    public static final String TABLE = "region";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
    		"id integer primary key not null,\r\n" +
    		"name text)";
    
    public static final String EMPTY = "DELETE FROM " + TABLE;
	
	@Override
	public ContentValues getContentValues(Region item) {
		ContentValues cv = new ContentValues();
		// These keys match the CREATE_TABLE columns and are the ones initWithContentValues reads.
		cv.put( "id", item.getId() );
		cv.put( "name", item.getName() );
		return cv;
	}
	
	@Override
	public Region initWithContentValues(ContentValues cv) {
		Region item = new Region( 
			cv.getAsInteger( "id" ),
			cv.getAsString( "name" ));
		return item;
	}
	
	@Override
	public Region selectById(int itemId) {
		Region item = null;
		
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + itemId;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			// A missing id gives null. moveToFirst moves the cursor onto the only matching row.
			if( cursor != null && cursor.getCount()!=0){ 
                cursor.moveToFirst();
                item = initWithContentValues( Toolkit.convertToContentValues( cursor ));
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if( cursor != null ) cursor.close();
			if( dbHandler != null ) dbHandler.close();
		}
		return item;
	}


	public List<Region> selectAll() {
 		List<Region> items = null;
		String sql = "SELECT * FROM " + TABLE;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;
		try {
 			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			// A null cursor returns null. A table with no rows returns an empty list.
			if( cursor == null ) return items;
			
			items = new ArrayList<Region>();
			while( cursor.moveToNext() ) 
                items.add( initWithContentValues( Toolkit.convertToContentValues( cursor )));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
 			if( cursor != null ) cursor.close();
			if( dbHandler != null ) dbHandler.close();
		}
		return items;
	}
	
	public long insertRegion( Region item ){
    	long ret = -1;
		try {
 			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
 			// Returns the new row id, or -1 if the id already exists or the insert fails.
 			ret = dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	
    }
	
	public void insertAll( List<Region> items ){
		int i = 1;
		DatabaseHandler dbHandler; 
    	try {
 			// The handler is used without open(), so its database must already be usable. Progress
 			// counts start at 1 and rise by one per row, so three regions send 1, 2, 3.
 			dbHandler = DatabaseHandler.getInstance(getContext());
 			for( Region item : items ) {
 				dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
 				Conn.sendProgress( i++ );
 			}
 		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Boolean delete( int id ){
		// id is an int, so the statement is always a plain numeric match.
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;

		DatabaseHandler dbHandler = null; 
		
		try {
 			dbHandler = DatabaseHandler.getInstance(getContext()).open();
 			dbHandler.execSQL( sql );
 
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		// execSQL does not report how many rows were deleted, so true also comes back when no row
		// had this id. false comes back only when an exception was caught.
		return true;
	}
}
