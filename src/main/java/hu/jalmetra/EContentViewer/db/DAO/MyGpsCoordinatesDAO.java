/*
 * Loads the GPS coordinate rows of every content item linked as a child of a given parent, for one
 * language, and skips the entry titled coordBottomRight. getInstance shares one lazily created
 * instance built from the application context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyGpsCoordinatesDAO extends GpsCoordinatesDAO {
	
	static MyGpsCoordinatesDAO instance = null;
	
	public MyGpsCoordinatesDAO(Context ctx) {
		super(ctx);
	}

    public static MyGpsCoordinatesDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new MyGpsCoordinatesDAO(ctx.getApplicationContext());
        }
        return instance;
    }
    
    
    /**
     * The join requires the link row's lang to equal both the coordinate's lang and the lang
     * argument, and DISTINCT gps.* drops duplicates caused by repeated links. parent_id is bound
     * as a decimal string. On an exception, the rows collected so far are returned.
     */
    public ArrayList<GpsCoordinates> selectDynamicListCoords(int parent_id, String lang) {
    	ArrayList<String> args = new ArrayList<String>();
    	args.add(Integer.toString(parent_id));
		args.add(lang);
		
		ArrayList<GpsCoordinates> res = new ArrayList<GpsCoordinates>();
    	
		String sql="SELECT DISTINCT gps.* " +
		"FROM gps_coordinates  AS gps " +
		"INNER JOIN content_to_content AS c2c " +
			"ON  gps.content_id = c2c.child_id " +
		"WHERE c2c.lang=gps.lang AND c2c.parent_id=? and c2c.lang=?";
		
		Log.d("GpsCoordinatesDAO", sql);
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, args.toArray(new String[args.size()]));
			if (mCursor != null && mCursor.getCount()!=0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					GpsCoordinates gps=initWithContentValues(Toolkit.convertToContentValues(mCursor));
					// the bottom-right corner entry is left out
					if(!gps.getTitle().equalsIgnoreCase("coordBottomRight"))
					res.add(gps);
					mCursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("GpsCoordinatesDAO", ex.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return res;
    
    }

}
