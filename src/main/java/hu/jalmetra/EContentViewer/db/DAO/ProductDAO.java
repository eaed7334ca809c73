/*
 * Maps Product objects to rows of the product table and back, and reads and writes them through
 * the shared DatabaseHandler. Each read opens the handler, runs raw SQL, turns each cursor row
 * into ContentValues with Toolkit and then into a Product with initWithContentValues, and closes
 * the cursor and handler in finally. Each insert first writes a dealer link row through
 * ProductToDealerDAO and then writes the product row. Errors are printed rather than thrown, so
 * callers see null, a partial list or -1 instead.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Product;
import hu.jalmetra.EContentViewer.model.ProductToDealer;

import java.util.ArrayList;
import java.util.List;

public class ProductDAO  extends DAOBase<Product> {

    
	public ProductDAO(Context ctx) { super(ctx);   }
	/**
	 * A single instance is shared: the first getInstance call builds it from the application
	 * context, and later calls return it and ignore their argument.
	 */
	static ProductDAO instance = null;
	public static ProductDAO getInstance(Context context){
		if (instance == null) 
			instance = new ProductDAO( context.getApplicationContext() );
		return instance;
	}
    public static final String TABLE = "product";
    /**
     * Because id is the primary key, inserting a Product whose id is already stored makes insert
     * return -1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
    		"id integer primary key not null,\r\n" +
    		"dealer_id integer,\r\n" +
    		"name text,\r\n" +
    		"icon text)";
    
    public static final String EMPTY = "DELETE FROM " + TABLE;
	
	@Override
	public ContentValues getContentValues(Product item) {
		// The keys must match the column names in CREATE_TABLE, and initWithContentValues reads
		// back these same keys.
		ContentValues cv = new ContentValues();
		cv.put( "id", item.getId() );
		cv.put( "dealer_id", item.getDealerId() );
		cv.put( "name", item.getName() );
		cv.put( "icon", item.getIconUrl() );
		return cv;
	}
	
	@Override
	public Product initWithContentValues(ContentValues cv) {
		Product item = new Product();
		item.setId( cv.getAsInteger( "id" ) );
		item.setDealerId( cv.getAsInteger( "dealer_id" ) );
		item.setName( cv.getAsString( "name" ) );
		item.setIconUrl( cv.getAsString( "icon" ) );
		return item;
	}
	
	@Override
	public Product selectById(int itemId) {
		Product item = null;
		
		// itemId is an int, so the WHERE clause is always a plain number, for example "WHERE
		// id=7".
		String sql = "SELECT * FROM " + TABLE + " WHERE id=" + itemId;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			// An empty result leaves item null. moveToFirst is needed because a new cursor sits
			// before the first row.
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

	public List<Product> selectAllByDealer( int dealerId ){
 		List<Product> items = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE dealer_id=" + dealerId;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;

		try {
 			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			// A null cursor returns null, not an empty list.
			if( cursor == null ) return items;
			
			items = new ArrayList<Product>();
			// moveToNext starts before the first row and visits every row. A query with no matches
			// gives an empty list.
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

	public List<Product> selectAll() {
 		List<Product> items = null;
		String sql = "SELECT * FROM " + TABLE;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;
		try {
 			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if( cursor == null ) return items;
			
			items = new ArrayList<Product>();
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
	
	public long insertProduct( Product item ){
    	long ret = -1;
		DatabaseHandler dbHandler = null;
		try {
 			dbHandler = DatabaseHandler.getInstance(getContext()).open();
 			// The link row is written before the product row, so it stays even if the product
 			// insert below returns -1.
 			ProductToDealerDAO.getInstance( getContext()).insertProductToDealer( new ProductToDealer( item.getDealerId(), item.getId() ));
 			// SQLiteDatabase.insert returns the new row id, or -1 on failure.
 			ret = dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( dbHandler != null ) dbHandler.close();
		}
		
		return ret;
	
    }
	
	public void insertAll( List<Product> items ){
		DatabaseHandler dbHandler; 
    	try {
 			// open() and close() are not called here, so the handler's database must already be
 			// usable when this runs. Each item adds a link row, then a product row.
 			dbHandler = DatabaseHandler.getInstance(getContext());
 			for( Product item : items ) {
 	 			ProductToDealerDAO.getInstance( getContext()).insertProductToDealer( new ProductToDealer( item.getDealerId(), item.getId() ));
 				dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
 			}
 		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
