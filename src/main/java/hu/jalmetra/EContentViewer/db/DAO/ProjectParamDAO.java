/*
 * Converts project_param rows to ProjectParam beans and looks up a parameter by its key through
 * the shared DatabaseHandler. The lookup does not filter by project, so it returns a matching row
 * from any installed project.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Queries on project_param, the settings of the projects as keys and values.
 */
public class ProjectParamDAO extends DAOBase<ProjectParam> {

	static ProjectParamDAO instance = null;

	public ProjectParamDAO(Context ctx) {
		super(ctx);
		mTableName = "project_param";
	}

	public static ProjectParamDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ProjectParamDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(ProjectParam item) {
		ContentValues cv = new ContentValues();
		cv.put("project_id", item.getProjectId());
		cv.put("key", item.getKey());
		cv.put("value", item.getValue());
		return cv;
	}

	@Override
	public ProjectParam initWithContentValues(ContentValues values) {
		ProjectParam param = new ProjectParam();
		// A NULL project_id reads as 0.
		param.setProjectId(getInt(values, "project_id"));
		param.setKey(values.getAsString("key"));
		param.setValue(values.getAsString("value"));
		return param;
	}

	/**
	 * The parameter with the key (the first one, should several projects have it), or null.
	 */
	public ProjectParam selectByKey(String key) {
		ProjectParam param = null;
		// Without an ORDER BY, the "first" row among duplicate keys is whatever SQLite scans
		// first.
		String sql = "SELECT * FROM project_param WHERE key=?";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { key });
			// With no matching row, moveToFirst is false and param stays null. An exception also
			// leaves it null, so the caller cannot tell the two cases apart.
			if (mCursor.moveToFirst()) {
				param = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return param;
	}
}
