package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Queries on the file table, the files of the projects' packages. A file is stored as
 * <files dir>/<project_id>/files/<name>.
 */
public class FileDAO {

	static FileDAO instance = null;

	private Context mCtx;

	public FileDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static FileDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new FileDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The file:// path of the map marker of the category in the language, or null when the
	 * category has none.
	 */
	public String selectPathByGpsCategoryId(int categoryId, String lang) {
		String path = null;
		String sql = "SELECT project_id, name FROM file WHERE gps_category_id=? AND lang=?";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(categoryId), lang });
			if (mCursor.moveToFirst()) {
				path = ApplicationContext.getAppPath() + "/" + mCursor.getInt(0) + "/files/" + mCursor.getString(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return path;
	}
}
