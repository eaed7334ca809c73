/*
 * Persists the app's user choices in one private SharedPreferences file: id lists of pages and
 * categories, favourite ContentCategory objects, push channels, and single values such as font
 * size, token, last-update time and the auto-update and beacon flags. Each list is stored as one
 * JSON string under its key through Gson. A get method parses that string, and the add and remove
 * methods load the whole list, change it in memory and write it back through a private save method
 * that commits synchronously. Add skips values already present, so the lists keep insertion order
 * without duplicates. The list-item methods pass the stored ids to MyContentDAO queries for a
 * given language.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyPreferences {

	/**
	 * Every key lives in this single file opened with MODE_PRIVATE, and each method reopens it
	 * through the passed Context instead of caching a SharedPreferences instance.
	 */
	private static final String PREFS_NAME = "preferences";
	private static final String KEY_LAST_PAGES = "last_pages";
	private static final String KEY_FAVOURITE_PAGES = "favourite_pages";
	private static final String KEY_INTERESTED_CATEGORIES = "interested_categories";
	private static final String KEY_RATED_PAGES = "rated_pages";
	private static final String KEY_FAVOURITE_CATEGORIES = "favourite_categories";
	private static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_GCM_TOKEN = "gcm_token";
	public static final String KEY_PUSH_CHANNELS = "push_channels";
	
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_AUTO_UPDATE = "auto_update";
	
	public static final String KEY_BEACONS = "beacons";
	
	public static final String KEY_LOGIN = "login";
	
	/**
	 * Returns an empty, writable list when nothing is stored yet; otherwise Gson parses the stored
	 * array, e.g. "[3,7]" becomes [3, 7]. The TypeToken keeps the Integer element type, so
	 * elements do not come back as Gson's default number type.
	 */
	public static ArrayList<Integer> getLastPages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = sp.getString(KEY_LAST_PAGES, null);
	    ArrayList<Integer> pages = new ArrayList<Integer>();
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
	       pages = gson.fromJson(json, type);
	    }
	    return pages;
	}
	
	/**
	 * Overwrites the whole stored array, and commit() writes synchronously, so a following
	 * getLastPages already sees the new list.
	 */
	private static void saveLastPages(Context context, ArrayList<Integer> pages) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(pages);
		editor.putString(KEY_LAST_PAGES, json);
		editor.commit();
	}
	
	/**
	 * Read-modify-write: adding 4 twice leaves a single 4 at the position where it was first
	 * added.
	 */
	public static void addLastPage(Context context, int id) {
		ArrayList<Integer> pages = getLastPages(context);
		if (!pages.contains(id))
			pages.add(id);
		saveLastPages(context, pages);
	}
	
	public static void removeLastPage(Context context, int id) {
		ArrayList<Integer> pages = getLastPages(context);
		// The boxing matters, because remove(int) would treat id as an index: with [5, 9],
		// remove(5) would throw instead of removing the value 5. Removing an absent id leaves the
		// list as it was but still rewrites it.
		pages.remove(Integer.valueOf(id));
		saveLastPages(context, pages);
	}
	
	/**
	 * Same storage scheme as the last-pages list under its own key; the add and remove methods
	 * below follow the same read, change and save steps.
	 */
	public static ArrayList<Integer> getFavouritePages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = sp.getString(KEY_FAVOURITE_PAGES, null);
	    ArrayList<Integer> pages = new ArrayList<Integer>();
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
	       pages = gson.fromJson(json, type);
	    }
	    return pages;
	}
	
	private static void saveFavouritePages(Context context, ArrayList<Integer> pages) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(pages);
		editor.putString(KEY_FAVOURITE_PAGES, json);
		editor.commit();
	}
	
	public static void addFavouritePage(Context context, int id) {
		ArrayList<Integer> pages = getFavouritePages(context);
		if (!pages.contains(id))
			pages.add(id);
		saveFavouritePages(context, pages);
	}
	
	public static void removeFavouritePage(Context context, int id) {
		ArrayList<Integer> pages = getFavouritePages(context);
		pages.remove(Integer.valueOf(id));
		saveFavouritePages(context, pages);
	}
	
	/**
	 * Reads and parses the stored JSON on every call, so each check costs one preferences read and
	 * one parse.
	 */
	public static boolean isFavouritePage(Context context, int id) {
		ArrayList<Integer> pages = getFavouritePages(context);
		return pages.contains(id);
	}
	
	/**
	 * Interested categories are kept as plain ids, unlike favourite categories, which store whole
	 * objects.
	 */
	public static ArrayList<Integer> getInterestedCategories(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = sp.getString(KEY_INTERESTED_CATEGORIES, null);
	    ArrayList<Integer> categories = new ArrayList<Integer>();
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
	       categories = gson.fromJson(json, type);
	    }
	    return categories;
	}
	
	private static void saveInterestedCategories(Context context, ArrayList<Integer> categories) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(categories);
		editor.putString(KEY_INTERESTED_CATEGORIES, json);
		editor.commit();
	}
	
	public static void addInterestedCategory(Context context, int id) {
		ArrayList<Integer> categories = getInterestedCategories(context);
		if (!categories.contains(id))
			categories.add(id);
		saveInterestedCategories(context, categories);
	}
	
	public static void removeInterestedCategory(Context context, int id) {
		ArrayList<Integer> categories = getInterestedCategories(context);
		categories.remove(Integer.valueOf(id));
		saveInterestedCategories(context, categories);
	}
	
	public static boolean isInterestedCategory(Context context, int id) {
		ArrayList<Integer> categories = getInterestedCategories(context);
		return categories.contains(id);
	}
	
	public static ArrayList<Integer> getRatedPages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = sp.getString(KEY_RATED_PAGES, null);
	    ArrayList<Integer> pages = new ArrayList<Integer>();
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
	       pages = gson.fromJson(json, type);
	    }
	    return pages;
	}
	
	private static void saveRatedPages(Context context, ArrayList<Integer> pages) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(pages);
		editor.putString(KEY_RATED_PAGES, json);
		editor.commit();
	}
	
	public static void addRatedPage(Context context, int id) {
		ArrayList<Integer> pages = getRatedPages(context);
		if (!pages.contains(id))
			pages.add(id);
		saveRatedPages(context, pages);
	}
	
	public static void removeRatedPage(Context context, int id) {
		ArrayList<Integer> pages = getRatedPages(context);
		pages.remove(Integer.valueOf(id));
		saveRatedPages(context, pages);
	}
	
	/**
	 * Lets callers check whether a page id has already been recorded before adding it.
	 */
	public static boolean isRatedPage(Context context, int id) {
		ArrayList<Integer> pages = getRatedPages(context);
		return pages.contains(id);
	}
	
	/**
	 * Whole ContentCategory objects are serialized field by field, so a stored entry keeps the
	 * values the category had when it was added.
	 */
	public static ArrayList<ContentCategory> getFavouriteCategories(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = sp.getString(KEY_FAVOURITE_CATEGORIES, null);
	    ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<ContentCategory>>(){}.getType();
	       categories = gson.fromJson(json, type);
	    }
	    return categories;
	}
	
	private static void saveFavouriteCategories(Context context, ArrayList<ContentCategory> categories) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(categories);
		editor.putString(KEY_FAVOURITE_CATEGORIES, json);
		editor.commit();
	}
	
	/**
	 * Every get returns newly deserialized instances, never the argument object itself, so
	 * contains and remove depend on ContentCategory.equals to match entries.
	 */
	public static void addFavouriteCategory(Context context, ContentCategory category) {
		ArrayList<ContentCategory> categories = getFavouriteCategories(context);
		if (!categories.contains(category))
			categories.add(category);
		saveFavouriteCategories(context, categories);
	}
	
	public static void removeFavouriteCategory(Context context, ContentCategory category) {
		ArrayList<ContentCategory> categories = getFavouriteCategories(context);
		categories.remove(category);
		saveFavouriteCategories(context, categories);
	}
	
	public static boolean isFavouriteCategory(Context context, ContentCategory category) {
		ArrayList<ContentCategory> categories = getFavouriteCategories(context);
		return categories.contains(category);
	}
	
	/**
	 * Only the id lookup uses the passed context; the DAO is obtained from the application
	 * context, and the favourite page ids plus lang go to selectFavouriteItemIdsByContentIds.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context context, String lang) {
		ArrayList<Integer> nextPageIds = getFavouritePages(context);
		return MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(nextPageIds, lang);
	}
	
	/**
	 * Rated pages are resolved with a different DAO query, selectListItemIdsByNextPageIds, than
	 * the favourite and saved lists.
	 */
	public static ArrayList<Integer> getRatedListItems(Context context, String lang) {
		ArrayList<Integer> nextPageIds = getRatedPages(context);
		return MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsByNextPageIds(nextPageIds, lang);
	}
	
	/**
	 * Reads the last-pages list but resolves it with the same query that getFavouriteListItems
	 * uses.
	 */
	public static ArrayList<Integer> getSavedListItems(Context context, String lang) {
		ArrayList<Integer> nextPageIds = getLastPages(context);
		return MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(nextPageIds, lang);
	}
	
	public static void saveFontSize(Context context, int fontSize) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			editor.putInt(KEY_FONT_SIZE, fontSize);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 100 when no font size has been saved.
		return sp.getInt(KEY_FONT_SIZE, 100);
	}
	
	public static void saveGCMToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			editor.putString(KEY_GCM_TOKEN, token);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getGCMToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Yields an empty string rather than null when no token is stored, so callers test for
		// emptiness.
		String token = sp.getString(KEY_GCM_TOKEN, "");
		return token;
	}
	
	public static void savePushChannels(Context context, ArrayList<PushChannel> channels) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		String json = gson.toJson(channels);
		editor.putString(KEY_PUSH_CHANNELS, json);
		editor.commit();
	}
	
	public static ArrayList<PushChannel> getPushChannels(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    // Because of the empty-string default, json is never null here. When nothing is stored,
	    // Gson parses "" and returns null, so this method can return null, whereas the id-list
	    // getters return an empty list.
	    String json = sp.getString(KEY_PUSH_CHANNELS,"");
	    ArrayList<PushChannel> channels = null;
	    if (json != null) {
	       Type type = new TypeToken<ArrayList<PushChannel>>(){}.getType();
	       channels = gson.fromJson(json, type);
	    }
	    return channels;
	}
	
	public static void saveLastUpdate(Context context, long lastUpdate){
		final SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putLong(KEY_LAST_UPDATE, lastUpdate);
		edit.commit();
	}

	public static long getLastUpdate(Context context){
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no update time has been saved; the unit is whatever the caller passed to
		// saveLastUpdate.
		return sp.getLong(KEY_LAST_UPDATE, 0);
	}
	
	public static void saveAutoUpdate(Context context, boolean autoUpdate){
		final SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_AUTO_UPDATE, autoUpdate);
		edit.commit();
	}
	
	public static boolean isAutoUpdate(Context context){
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Auto-update is off until it is explicitly saved as true.
		return sp.getBoolean(KEY_AUTO_UPDATE, false);
	}
	
	public static void saveBeacons(Context context, boolean beacons){
		final SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_BEACONS, beacons);
		edit.commit();
	}
	
	public static boolean isBeacons(Context context){
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Beacons are off until they are explicitly saved as true.
		return sp.getBoolean(KEY_BEACONS, false);
	}

}
