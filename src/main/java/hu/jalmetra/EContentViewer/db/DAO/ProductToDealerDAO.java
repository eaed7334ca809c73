/*
 * Stores dealer-to-product link rows in the product_to_dealer table and reads the products linked
 * to a dealer by joining product, product_to_dealer and dealer. Rows map to ProductToDealer
 * through the dealer_id and product_id keys. ProductDAO writes one link row here for each product
 * it inserts.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Product;
import hu.jalmetra.EContentViewer.model.ProductToDealer;

import java.util.ArrayList;
import java.util.List;

public class ProductToDealerDAO extends DAOBase<ProductToDealer> {

    
	public ProductToDealerDAO(Context ctx) { super(ctx);   }
	static ProductToDealerDAO instance = null;
	public static ProductToDealerDAO getInstance(Context context){
		if (instance == null) 
			instance = new ProductToDealerDAO( context.getApplicationContext() );
		return instance;
	}
    public static final String TABLE = "product_to_dealer";
    /**
     * There is no key or unique constraint, so the same dealer/product pair can be stored twice,
     * and the join then returns that product once per copy.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
    		"dealer_id integer,\r\n" +
    		"product_id integer)";
    
    public static final String EMPTY = "DELETE FROM " + TABLE;
	
	@Override
	public ContentValues getContentValues(ProductToDealer item) {
		ContentValues cv = new ContentValues();
		cv.put( "dealer_id", item.getDealerId() );
		cv.put( "product_id", item.getProductId() );
		return cv;
	}
	
	@Override
	public ProductToDealer initWithContentValues(ContentValues cv) {
		ProductToDealer item = new ProductToDealer();
		item.setDealerId( cv.getAsInteger( "dealer_id" ) );
		
		item.setProductId( cv.getAsInteger( "product_id" ) );
		return item;
	}
	
	/**
	 * Always returns null, since link rows have no id column to look up.
	 */
	@Override
	public ProductToDealer selectById(int itemId) {
		ProductToDealer item = null;
		
		return item;
	}

	public List<Product> selectAllByDealer( int dealerId ){
		List<Product> items = null;
		// A product is returned only if a link row joins it to a dealer row with this id. The
		// explicit column list keeps the cursor names id, dealer_id, name and icon. dealer_id
		// comes from the product row, not the link row.
		String sql = "SELECT product.id, product.dealer_id, product.name, product.icon FROM product, product_to_dealer, dealer WHERE product.id = product_to_dealer.product_id AND dealer.id = product_to_dealer.dealer_id AND dealer.id = " + dealerId;

		DatabaseHandler dbHandler = null; 
		Cursor cursor = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if( cursor == null ) return items;
			
			items = new ArrayList<Product>();
			while( cursor.moveToNext() ) {
				Product p = new Product();
				// Columns are read by name, so their order in the SELECT does not matter.
				p.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
				p.setDealerId( cursor.getInt( cursor.getColumnIndex( "dealer_id" ) ) );
				p.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) );
				p.setIconUrl( cursor.getString( cursor.getColumnIndex( "icon" ) ) );
				
                items.add( p );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
 			if( cursor != null ) cursor.close();
			if( dbHandler != null ) dbHandler.close();
		}
		return items;
	}

	public long insertProductToDealer( ProductToDealer item ){
    	long ret = -1;
		try {
 			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
 			// Gives the new row id, or -1 on failure.
 			ret = dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
			dbHandler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
    }
	
	public void insertAll( List<ProductToDealer> items ){
		// The counter starts at 1, so each progress call reports the rows written so far. For
		// example, the third item sends 3.
		int i = 1;
		DatabaseHandler dbHandler; 
    	try {
 			// open() is not called here, so the handler's database must already be usable when
 			// this runs.
 			dbHandler = DatabaseHandler.getInstance(getContext());
 			for( ProductToDealer item : items ) {
 	 			dbHandler.getDb().insert(TABLE, null, getContentValues( item ));
 				Conn.sendProgress( i++ );
 			}
 		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
