package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DealerDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCardDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountPackDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.model.Dealer;
import hu.jalmetra.EContentViewer.model.DiscountCard;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.EContentViewer.model.DiscountCity;
import hu.jalmetra.EContentViewer.model.DiscountPack;
import hu.jalmetra.EContentViewer.model.Region;
import hu.jalmetra.EContentViewer.model.Supplier;
import hu.jalmetra.HungaryCard.R;

import java.util.List;

/**
 * Downloads the discount data set and replaces the local discount tables with it. Subclasses
 * supply onFinish, which runs on the UI thread after the work ends, whether or not the tables were
 * replaced.
 */
public abstract class SuppliersDownload extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String lang;
    private String since;
    private int[] groups;

    public SuppliersDownload(Context context, int[] groups) {
        this.context = context;
        this.groups = groups;
        this.lang = "hu";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Tables must exist before the later DELETE and insert steps. Otherwise those statements
        // fail on a first run.
        createDiscountTablesIfRequired();
        List<DiscountCard> cards = MyConn.getDiscountCards(groups);
        List<Region> regions = MyConn.getDiscountRegions();
        List<DiscountCity> cities = MyConn.getDiscountCities(1);
        List<DiscountPack> packs = MyConn.getDiscountPacks(groups);
        List<DiscountCategory> categories = MyConn.getDiscountCategories();
        List<Supplier> suppliers = MyConn.getSuppliers(groups);
        List<Dealer> dealers = MyConn.getDealers();

        // Each pack's image field is replaced by whatever downloadFile returns for the name
        // "pack_<index>.jpg". For example, the third pack uses "pack_2.jpg". A failed download is
        // printed, leaves that pack's original value, and the loop continues with the next pack.
        for (int i = 0; packs != null && i < packs.size(); i++){
            try {
                packs.get(i).setImage(MyConn.downloadFile(packs.get(i).getImage(), "pack_"+i+".jpg"));
            } catch (Exceptions.ApplicationException e) {
                e.printStackTrace();
            }
        }

        // Local data is cleared and refilled only when all seven lists arrived. If any fetch
        // returned null, the previous tables stay untouched.
        if (cards != null && regions != null && cities != null && packs != null && categories != null && suppliers != null && dealers != null) {
            emptyDiscountTables();
            insertOrUpdateDiscounts(regions, cities, categories, cards, packs, suppliers, dealers);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        onFinish();
    }

    /**
     * Each DAO is fed the whole list for its table. Progress is announced through Conn before the
     * inserts start.
     */
    private void insertOrUpdateDiscounts(List<Region> regions, List<DiscountCity> cities, List<DiscountCategory> categories, List<DiscountCard> cards, List<DiscountPack> packs, List<Supplier> suppliers, List<Dealer> dealers) {
        Conn.sendTitle(context.getString(R.string.data_processing));
        Conn.sendMessage(context.getString(R.string.data_processing) + "...");

        RegionDAO.getInstance(ApplicationContext.getAppContext()).insertAll(regions);
        DiscountCityDAO.getInstance(ApplicationContext.getAppContext()).insertAll(cities);
        DiscountCategoryDAO.getInstance(ApplicationContext.getAppContext()).insertAll(categories);
        DiscountCardDAO.getInstance(ApplicationContext.getAppContext()).insertAll(cards);
        DiscountPackDAO.getInstance(ApplicationContext.getAppContext()).insertAll(packs);
        SupplierDAO.getInstance(ApplicationContext.getAppContext()).insertAll(suppliers);
        DealerDAO.getInstance(ApplicationContext.getAppContext()).insertAll(dealers);
    }

    public abstract void onFinish();

    /**
     * Static and idempotent through IF NOT EXISTS, so it can be called before any access to these
     * tables. All statements share one try. A failure is printed, and the tables after the failing
     * one are not created.
     */
    public static void createDiscountTablesIfRequired() {
        try {
            SQLiteDatabase db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb();
            String sql = "CREATE TABLE IF NOT EXISTS region(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "name text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS discount_city(\r\n";
            sql += "name text primary key not null,\r\n";
            sql += "card_id number)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS discount_card(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "description text,\r\n";
            sql += "image_url,\r\n";
            sql += "name text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS discount_category(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "file_id integer,\r\n";
            sql += "name text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS discount_pack(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "image text,\r\n";
            sql += "name text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS supplier(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "category_id integer,\r\n";
            sql += "region_id integer,\r\n";
            sql += "name text,\r\n";
            sql += "city text,\r\n";
            sql += "address text,\r\n";
            sql += "description text,\r\n";
            sql += "email text,\r\n";
            sql += "fax text,\r\n";
            sql += "phone1 text,\r\n";
            sql += "phone2 text,\r\n";
            sql += "postcode text,\r\n";
            sql += "web text,\r\n";
            sql += "googleplus text,\r\n";
            sql += "latitude real,\r\n";
            sql += "longitude real,\r\n";
            sql += "urls text)";
            db.execSQL(sql);
            db.execSQL(DiscountDAO.CREATE_TABLE);
            sql = "CREATE TABLE IF NOT EXISTS discount_value(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "discount_pack_id integer,\r\n";
            sql += "discount_id integer,\r\n";
            sql += "short_description text,\r\n";
            sql += "description text,\r\n";
            sql += "supplier_name text,\r\n";
            sql += "number integer)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS dealer(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "name text,\r\n";
            sql += "public_name text,\r\n";
            sql += "city text,\r\n";
            sql += "postcode text,\r\n";
            sql += "address text,\r\n";
            sql += "phone text,\r\n";
            sql += "note text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS product(\r\n";
            sql += "id integer primary key not null,\r\n";
            sql += "dealer_id integer,\r\n";
            sql += "name text,\r\n";
            sql += "icon text)";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS product_to_dealer(\r\n";
            sql += "dealer_id integer,\r\n";
            sql += "product_id integer)";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares one try like the create step. The first failing DELETE stops the rest, and the error
     * is only printed, so the following inserts may add to leftover rows.
     */
    private void emptyDiscountTables() {
        try {
            SQLiteDatabase db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb();
            String sql = "DELETE FROM region";
            db.execSQL(sql);
            sql = "DELETE FROM discount_city";
            db.execSQL(sql);
            sql = "DELETE FROM discount_category";
            db.execSQL(sql);
            sql = "DELETE FROM discount_card";
            db.execSQL(sql);
            sql = "DELETE FROM discount_pack";
            db.execSQL(sql);
            sql = "DELETE FROM supplier";
            db.execSQL(sql);
            sql = "DELETE FROM dealer";
            db.execSQL(sql);
            sql = "DELETE FROM product";
            db.execSQL(sql);
            sql = "DELETE FROM product_to_dealer";
            db.execSQL(sql);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
