/*
 * Maps rows of the SQLite discount table to Discount objects and back, and every read also
 * attaches each discount's values, fetched through DiscountValueDAO. Reads open the shared
 * DatabaseHandler and run a raw query. They turn each cursor row into a Discount and close the
 * cursor and handler in finally, and only then load the child values for each discount. Inserts
 * write the discount row and, when the insert does not return -1, insert its discount values;
 * delete removes the row and then its values. One lazily created instance, bound to the
 * application context, serves all callers, and errors are printed rather than thrown.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Discount;

import java.util.ArrayList;
import java.util.List;

public class DiscountDAO extends DAOBase<Discount>
{
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	static DiscountDAO instance = null;
	public static final String TABLE = "discount";
	/**
	 * The date_from and date_till columns are declared real, yet initWithContentValues reads them
	 * back with getAsString.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS discount(\r\n"
			+ "id integer primary key not null,\r\n" 
			+ "supplier_id integer,\r\n" 
			+ "card_id integer,\r\n"
			+ "category_id integer,\r\n" 
			+ "description text,\r\n" 
			+ "date_from real,\r\n" 
			+ "date_till real)";
	/**
	 * Deletes every row but keeps the table and its schema.
	 */
	public static final String EMPTY = "DELETE FROM " + TABLE;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DiscountDAO(Context context) {
		super(context);
	}
	
	/**
	 * Stores the application context rather than the caller's, so the singleton does not hold on
	 * to a shorter-lived context; calls after the first ignore their argument.
	 */
	public static DiscountDAO getInstance(Context context)
	{
		if(instance == null)
			instance = new DiscountDAO(context.getApplicationContext());
		return instance;
	}

	/**
	 * Keys must match the column names in CREATE_TABLE, because insert uses them as column names.
	 */
	@Override
	public ContentValues getContentValues(Discount item)
	{
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("supplier_id", item.getSupplierId());
		values.put("card_id", item.getDiscountCardId());
		values.put("category_id", item.getDiscountCategoryId());
		values.put("description", item.getDescription());
		values.put("date_from", item.getFrom());
		values.put("date_till", item.getTill());
		return values;
	}

	/**
	 * Inverse of getContentValues; read methods feed it the map built by
	 * Toolkit.convertToContentValues, so the keys are the query's column names.
	 */
	@Override
	public Discount initWithContentValues(ContentValues values)
	{
		Discount discount = new Discount();
		discount.setId(values.getAsInteger("id"));
		discount.setSupplierId(values.getAsInteger("supplier_id"));
		discount.setDiscountCardId(values.getAsInteger("card_id"));
		discount.setDiscountCategoryId(values.getAsInteger("category_id"));
		discount.setDescription(values.getAsString("description"));
		discount.setFrom(values.getAsString("date_from"));
		discount.setTill(values.getAsString("date_till"));
		return discount;
	}

	/**
	 * Returns null when no row matches or the query throws; for id 5 the query is SELECT * FROM
	 * discount WHERE id=5.
	 */
	@Override
	public Discount selectById(int id)
	{
		Discount discount = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE id="
				+ id;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			// Checking the count first ensures moveToFirst lands on a real row; id is the primary
			// key, so at most one row exists.
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				discount = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}
		// Child values are fetched only after this method's cursor and handler are closed, and
		// only for a found discount.
		if(discount != null)
			discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
		return discount;
	}
	

	/**
	 * Finds the discount that owns the discount_value row with this id, with the id bound as a
	 * query argument; if no such value row exists the subquery yields NULL, nothing matches, and
	 * null is returned.
	 */
	public Discount selectByDiscountValue(int id)
	{
		Discount discount = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE id="
				+ "(SELECT discount_id FROM discount_value WHERE id=?)";
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[] { String.valueOf(id) });
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				discount = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}
		if(discount != null)
			discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
		return discount;
	}
	
	/**
	 * Returns an empty list when no rows match, and null only if the handler or query fails before
	 * the list is created; a failure mid-loop returns the rows read so far.
	 */
	public List<Discount> selectBySupplier(int supplierId)
	{
		List<Discount> discounts = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE supplier_id="
		+ supplierId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				// The cursor starts before the first row, so moveToNext visits each row exactly
				// once.
				while(cursor.moveToNext())
				{
					discounts.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		// Each discount triggers its own selectAllByDiscount lookup, so N discounts cost N further
		// queries.
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}

	/**
	 * Both filters must match; supplierId 3 and cardId 7 give WHERE supplier_id=3 AND card_id=7.
	 */
	public List<Discount> selectBySupplierAndCard(int supplierId, int cardId)
	{
		List<Discount> discounts = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE supplier_id="
		+ supplierId + " AND card_id=" + cardId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				while(cursor.moveToNext())
				{
					discounts.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}

	/**
	 * Same pattern as selectBySupplier, filtered on card_id alone.
	 */
	public List<Discount> selectByCard(int cardId)
	{
		List<Discount> discounts = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE card_id="
		+ cardId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				while(cursor.moveToNext())
				{
					discounts.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}

	/**
	 * Joins through discount_value, so a discount appears once per value row linking it to the
	 * pack; discount 4 with two values in pack 9 is returned twice.
	 */
	public List<Discount> selectByPack(int packId)
	{
		List<Discount> discounts = null;
		String sql = "SELECT d.id, d.supplier_id, d.card_id, d.category_id, d.description, d.date_from, d.date_till FROM " + TABLE + " AS d, discount_pack AS dp, discount_value AS dv WHERE dv.discount_pack_id = dp.id AND dv.discount_id = d.id AND dp.id = " + packId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				while(cursor.moveToNext())
				{
					// Builds each Discount column by column with alias-prefixed names instead of
					// going through initWithContentValues.
					Discount d = new Discount();
					d.setId(cursor.getInt(cursor.getColumnIndex("d.id")));
					d.setSupplierId(cursor.getInt(cursor.getColumnIndex("d.supplier_id")));
					d.setDiscountCardId(cursor.getInt(cursor.getColumnIndex("d.card_id")));
					d.setDiscountCategoryId(cursor.getInt(cursor.getColumnIndex("d.category_id")));
					d.setDescription(cursor.getString(cursor.getColumnIndex("d.description")));
					d.setFrom(cursor.getString(cursor.getColumnIndex("d.date_from")));
					d.setTill(cursor.getString(cursor.getColumnIndex("d.date_till")));
					discounts.add(d);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}
	
	/**
	 * Matches discounts on both card and category, for example card 2 and category 5 give WHERE
	 * card_id=2 AND category_id=5.
	 */
	public List<Discount> selectByCardAndCategory(int cardId, int categoryId)
	{
		List<Discount> discounts = null;
		String sql = "SELECT * FROM " + TABLE + " WHERE card_id="
		+ cardId + " AND category_id=" + categoryId;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				while(cursor.moveToNext())
				{
					discounts.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}

	/**
	 * Loads the whole table, attaching values to every discount.
	 */
	public List<Discount> selectAll()
	{
		List<Discount> discounts = null;
		String sql = "SELECT * FROM " + TABLE;
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);
			if(cursor != null)
			{
				discounts = new ArrayList<Discount>();
				while(cursor.moveToNext())
				{
					discounts.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(dbHandler != null)
				dbHandler.close();
		}		
		if(discounts != null && !discounts.isEmpty())
		{
			for(Discount discount : discounts)
			{
				discount.setDiscountValues(DiscountValueDAO.getInstance(ApplicationContext.getAppContext()).selectAllByDiscount(discount.getId()));
			}
		}
		return discounts;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or an exception is caught; the
	 * discount's values are inserted only after the parent row succeeds.
	 */
	public long insertDiscount(Discount discount)
	{
		long ret = -1;
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler
					.getInstance(getContext()).open();
			// SQLiteDatabase.insert reports failure, such as a duplicate primary key id, by
			// returning -1 instead of throwing.
			ret = dbHandler.getDb().insert(TABLE, null, getContentValues(discount));
			if(ret != -1)
			{
				DiscountValueDAO.getInstance(getContext()).insertAll(discount.getDiscountValues());
			}
			// Closes the database object directly rather than through the handler's close.
			dbHandler.getDb().close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The return value reflects only the last discount: with three discounts where the first two
	 * succeed and the last fails, it returns -1 though two rows were stored; an empty list also
	 * returns -1.
	 */
	public long insertDiscounts(List<Discount> discounts)
	{
		long ret = -1;
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler
					.getInstance(getContext()).open();
			for(Discount discount : discounts)
			{
				ret = dbHandler.getDb().insert(TABLE, null, getContentValues(discount));
				if(ret != -1)
				{
					DiscountValueDAO.getInstance(getContext()).insertAll(discount.getDiscountValues());
				}				
			}
			dbHandler.getDb().close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}	
	
	/**
	 * Neither opens nor closes the handler, so the handler's database must already be usable;
	 * failures are printed and the remaining discounts are skipped.
	 */
	public void insertAll(List<Discount> discounts) 
	{
		try
		{
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			for(Discount discount : discounts)
			{
				long id = dbHandler.getDb().insert(TABLE, null, getContentValues(discount));
				if(id != -1)
				{
					DiscountValueDAO.getInstance(getContext()).insertAll(discount.getDiscountValues());
				}				
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false if either the row delete or the value delete throws, and true otherwise, even
	 * when no row had that id.
	 */
	@Override
	public Boolean delete(int id)
	{
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + id;
		DatabaseHandler dbHandler = null;
		try
		{
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			dbHandler.execSQL(sql);
			// Values are removed after the parent row, through DiscountValueDAO.
			DiscountValueDAO.getInstance(getContext()).deleteAllByDiscount(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(dbHandler != null)
				dbHandler.close();
		}
		return true;
	}

}
