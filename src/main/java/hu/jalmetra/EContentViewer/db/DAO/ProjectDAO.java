package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * Queries on the project table, one row per project and language.
 */
public class ProjectDAO extends DAOBase<Project> {

	static ProjectDAO instance = null;

	public ProjectDAO(Context ctx) {
		super(ctx);
		mTableName = "project";
	}

	/**
	 * Keeps the application context, so the shared instance does not hold on to an Activity.
	 */
	public static ProjectDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new ProjectDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(Project item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("lang", item.getLang());
		cv.put("name", item.getName());
		cv.put("start_page", item.getStart_page());
		cv.put("help_page", item.getHelp_page());
		cv.put("version", item.getVersion());
		return cv;
	}

	@Override
	public Project initWithContentValues(ContentValues values) {
		Project project = new Project();
		project.setId(getInt(values, "id"));
		project.setLang(values.getAsString("lang"));
		project.setName(values.getAsString("name"));
		project.setStart_page(getInt(values, "start_page"));
		project.setHelp_page(getInt(values, "help_page"));
		project.setVersion(getInt(values, "version"));
		return project;
	}

	/**
	 * The id of the project marked is_default=1, else of the project with the lowest id; 0 when
	 * no project is installed (or the query throws).
	 */
	public int getDefaultProject() {
		int projectId = 0;
		String sql = "SELECT id FROM project ORDER BY is_default DESC, id LIMIT 1";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, null);
			if (mCursor.moveToFirst()) {
				projectId = mCursor.getInt(0);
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
		return projectId;
	}

	/**
	 * The project in the language, or null.
	 */
	public Project selectByPriKey(int id, String lang) {
		Project project = null;
		String sql = "SELECT * FROM project WHERE id=? AND lang=?";
		Cursor mCursor = null;
		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			mCursor = dbHandler.rawQuery(sql, new String[] { Integer.toString(id), lang });
			if (mCursor.moveToFirst()) {
				project = initWithContentValues(Toolkit.convertToContentValues(mCursor));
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
		return project;
	}

	/**
	 * The project in any of its languages (the first row with the id), or null.
	 */
	public Project selectByIdNoLang(int id) {
		return selectById(id);
	}
}
