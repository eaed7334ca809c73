package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Queries on downloaded_file, the local paths of the files the app downloaded at run time.
 */
public class DownloadedFileDAO {

	static DownloadedFileDAO instance = null;

	private Context mCtx;

	public DownloadedFileDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static DownloadedFileDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadedFileDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The local paths of the downloaded files. Returns an empty list when there are none or the
	 * query throws.
	 */
	public ArrayList<String> collectImgPaths() {
		ArrayList<String> result = new ArrayList<String>();
		String sql = "SELECT path FROM downloaded_file";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			mCursor = dbHandler.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				result.add(mCursor.getString(0));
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
		return result;
	}

	/**
	 * Records a downloaded file once, so that the settings screen can delete it.
	 */
	public void insert(String path) {
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			dbHandler.getDb().delete("downloaded_file", "path=?", new String[] { path });
			ContentValues cv = new ContentValues();
			cv.put("path", path);
			dbHandler.getDb().insert("downloaded_file", null, cv);
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
	}

	/**
	 * Removes the rows of the path. Returns false only when the statement throws.
	 */
	public boolean delete(String path) {
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(mCtx).open();
			dbHandler.getDb().delete("downloaded_file", "path=?", new String[] { path });
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return true;
	}
}
