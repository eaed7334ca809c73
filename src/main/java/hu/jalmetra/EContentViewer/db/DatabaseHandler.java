package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the app ("econtent.db"). onCreate makes the content tables, which the
 * content packages fill; the discount tables are made by SuppliersDownload and the discount DAOs.
 *
 * A DAO call is bracketed by open() and close(). The database is shared by every DAO and thread,
 * so close() leaves it open; getDb() works without open() and reopens the database when a caller
 * closed it through getDb().close().
 *
 * Every content table filled by a package has a project_id column (the project table has its id),
 * so a project's rows can be deleted before its package is installed again.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "econtent.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * One row per project and language. start_page and help_page are content ids, is_default=1
	 * marks the project the app starts with, version is the installed package version.
	 */
	static final String CREATE_PROJECT = "CREATE TABLE IF NOT EXISTS project(\r\n"
			+ "id integer not null,\r\n"
			+ "lang text not null,\r\n"
			+ "name text,\r\n"
			+ "start_page integer,\r\n"
			+ "help_page integer,\r\n"
			+ "version integer,\r\n"
			+ "is_default integer default 0,\r\n"
			+ "primary key (id, lang))";

	/**
	 * Settings of a project as key and value, for example the default ordering of the lists
	 * ("default_ordering") or the help list page ("help_list_page").
	 */
	static final String CREATE_PROJECT_PARAM = "CREATE TABLE IF NOT EXISTS project_param(\r\n"
			+ "project_id integer not null,\r\n"
			+ "key text not null,\r\n"
			+ "value text)";

	/**
	 * The pages and list item templates. content_start and content_end hold the HTML around the
	 * page's parts, next_page is the content a list item leads to (0 for none).
	 */
	static final String CREATE_CONTENT = "CREATE TABLE IF NOT EXISTS content(\r\n"
			+ "id integer not null,\r\n"
			+ "lang text not null,\r\n"
			+ "project_id integer,\r\n"
			+ "type integer,\r\n"
			+ "next_page integer default 0,\r\n"
			+ "content_start text,\r\n"
			+ "content_end text,\r\n"
			+ "primary key (id, lang))";

	/**
	 * The children of a list page: one row per child per ordering, position is the place of the
	 * child in that ordering.
	 */
	static final String CREATE_CONTENT_TO_CONTENT = "CREATE TABLE IF NOT EXISTS content_to_content(\r\n"
			+ "project_id integer,\r\n"
			+ "parent_id integer not null,\r\n"
			+ "child_id integer not null,\r\n"
			+ "lang text not null,\r\n"
			+ "ordering_id integer,\r\n"
			+ "position integer)";

	/**
	 * The categories the list items are filed under (the category filter of the list pages).
	 */
	static final String CREATE_CONTENT_CATEGORY = "CREATE TABLE IF NOT EXISTS content_category(\r\n"
			+ "id integer not null,\r\n"
			+ "lang text not null,\r\n"
			+ "project_id integer,\r\n"
			+ "name text,\r\n"
			+ "primary key (id, lang))";

	/**
	 * Which category a content (a list item) belongs to.
	 */
	static final String CREATE_CONTENT_TO_CATEGORY = "CREATE TABLE IF NOT EXISTS content_to_category(\r\n"
			+ "project_id integer,\r\n"
			+ "content_id integer not null,\r\n"
			+ "category_id integer not null)";

	/**
	 * The categories a dynamic list page (content_id) offers in its category filter; optional=1
	 * marks the ones the page offers as optional.
	 */
	static final String CREATE_CONTENT_DYNAMIC_ITEMS = "CREATE TABLE IF NOT EXISTS content_dynamic_items(\r\n"
			+ "project_id integer,\r\n"
			+ "content_id integer not null,\r\n"
			+ "category_id integer not null,\r\n"
			+ "optional integer default 0)";

	/**
	 * Key and value pairs of a content in a language (search words, city, area, ...).
	 */
	static final String CREATE_CONTENT_META = "CREATE TABLE IF NOT EXISTS content_meta(\r\n"
			+ "project_id integer,\r\n"
			+ "content_id integer not null,\r\n"
			+ "key text not null,\r\n"
			+ "value text,\r\n"
			+ "language text not null)";

	/**
	 * The place of a content on the map, with its marker category.
	 */
	static final String CREATE_GPS_COORDINATES = "CREATE TABLE IF NOT EXISTS gps_coordinates(\r\n"
			+ "project_id integer,\r\n"
			+ "content_id integer not null,\r\n"
			+ "lang text not null,\r\n"
			+ "gps_lat real,\r\n"
			+ "gps_lng real,\r\n"
			+ "title text,\r\n"
			+ "description text,\r\n"
			+ "gps_category_id integer,\r\n"
			+ "note text)";

	/**
	 * The files of a project's package, stored as <files dir>/<project_id>/files/<name>.
	 * gps_category_id is set on a file that is the map marker of that category.
	 */
	static final String CREATE_FILE = "CREATE TABLE IF NOT EXISTS file(\r\n"
			+ "id integer not null,\r\n"
			+ "project_id integer,\r\n"
			+ "lang text,\r\n"
			+ "name text,\r\n"
			+ "gps_category_id integer)";

	/**
	 * Files the app downloaded at run time, by their local path (deleted from the settings). They
	 * belong to no project, so a package install leaves them.
	 */
	static final String CREATE_DOWNLOADED_FILE = "CREATE TABLE IF NOT EXISTS downloaded_file(\r\n"
			+ "id integer primary key autoincrement,\r\n"
			+ "path text not null)";

	/**
	 * The news feeds of a project by language; url is relative to the server (see Conn.serverUrl).
	 */
	static final String CREATE_RSS_FEEDS = "CREATE TABLE IF NOT EXISTS rss_feeds(\r\n"
			+ "rss_feed_id integer not null,\r\n"
			+ "project_id integer,\r\n"
			+ "lang text not null,\r\n"
			+ "type integer,\r\n"
			+ "title text,\r\n"
			+ "url text)";

	private static DatabaseHandler instance = null;

	private SQLiteDatabase mDb = null;

	private DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Holds the application context, so the shared instance does not keep an activity alive.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHandler(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PROJECT);
		db.execSQL(CREATE_PROJECT_PARAM);
		db.execSQL(CREATE_CONTENT);
		db.execSQL(CREATE_CONTENT_TO_CONTENT);
		db.execSQL(CREATE_CONTENT_CATEGORY);
		db.execSQL(CREATE_CONTENT_TO_CATEGORY);
		db.execSQL(CREATE_CONTENT_DYNAMIC_ITEMS);
		db.execSQL(CREATE_CONTENT_META);
		db.execSQL(CREATE_GPS_COORDINATES);
		db.execSQL(CREATE_FILE);
		db.execSQL(CREATE_DOWNLOADED_FILE);
		db.execSQL(CREATE_RSS_FEEDS);
	}

	/**
	 * Version 1 is the only one so far, so there is nothing to upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Starts a DAO call: makes sure the database is open.
	 */
	public DatabaseHandler open() throws SQLException {
		getDb();
		return this;
	}

	/**
	 * Ends a DAO call. The database is shared by every DAO and thread, so it stays open.
	 */
	@Override
	public void close() {
	}

	/**
	 * The writable database, opened (or reopened after a caller closed it) when needed.
	 */
	public synchronized SQLiteDatabase getDb() {
		if (mDb == null || !mDb.isOpen()) {
			mDb = getWritableDatabase();
		}
		return mDb;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDb().rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) throws SQLException {
		getDb().execSQL(sql);
	}
}
