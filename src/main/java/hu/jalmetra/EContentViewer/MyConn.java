package hu.jalmetra.EContentViewer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.model.Dealer;
import hu.jalmetra.EContentViewer.model.DiscountCard;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.EContentViewer.model.DiscountCity;
import hu.jalmetra.EContentViewer.model.DiscountPack;
import hu.jalmetra.EContentViewer.model.Region;
import hu.jalmetra.EContentViewer.model.Supplier;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The discount server's calls. The lists come as JSON arrays read by Gson into the model classes;
 * a failed request gives null.
 */
public class MyConn {

	private static <T> List<T> getList(String path, Type type) {
		try {
			return new Gson().fromJson(Conn.get(path), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The card ids as "1,2".
	 */
	private static String join(int[] groups) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groups.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(groups[i]);
		}
		return sb.toString();
	}

	public static List<DiscountCard> getDiscountCards(int[] groups) {
		return getList("discount/cards?groups=" + join(groups), new TypeToken<List<DiscountCard>>() {}.getType());
	}

	public static List<Region> getDiscountRegions() {
		return getList("discount/regions", new TypeToken<List<Region>>() {}.getType());
	}

	/** Every card's cities of the country; each city belongs to one card. */
	public static List<DiscountCity> getDiscountCities(int countryId) {
		return getList("discount/cities?country=" + countryId, new TypeToken<List<DiscountCity>>() {}.getType());
	}

	public static List<DiscountPack> getDiscountPacks(int[] groups) {
		return getList("discount/packs?groups=" + join(groups), new TypeToken<List<DiscountPack>>() {}.getType());
	}

	public static List<DiscountCategory> getDiscountCategories() {
		return getList("discount/categories", new TypeToken<List<DiscountCategory>>() {}.getType());
	}

	/**
	 * Each supplier with its discounts, each discount with its values.
	 */
	public static List<Supplier> getSuppliers(int[] groups) {
		return getList("discount/suppliers?groups=" + join(groups), new TypeToken<List<Supplier>>() {}.getType());
	}

	/**
	 * Each dealer with its products.
	 */
	public static List<Dealer> getDealers() {
		return getList("discount/dealers", new TypeToken<List<Dealer>>() {}.getType());
	}

	/**
	 * Saves the file at url (relative to the server or full) as name in the app's files folder and
	 * returns its local path.
	 */
	public static String downloadFile(String url, String name) throws Exceptions.ApplicationException {
		File file = new File(ApplicationContext.getAppContext().getFilesDir(), name);
		try {
			Conn.download(url, file, false);
		} catch (Exception e) {
			file.delete();
			throw new Exceptions.ApplicationException("download failed: " + url + " (" + e + ")");
		}
		DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * The push channels as the server's XML (see MessageParser); null when the request failed.
	 */
	public static String getAllPushChannels() {
		try {
			return Conn.get("push/channels");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Registers this device to the channel; the server answers "1" on success, and the channel is
	 * then saved as registered.
	 */
	public static String registerToChannel(Context context, PushChannel channel, String lang) {
		return channelRequest(context, "push/register", channel, lang, true);
	}

	public static String unRegisterToChannel(Context context, PushChannel channel, String lang) {
		return channelRequest(context, "push/unregister", channel, lang, false);
	}

	private static String channelRequest(Context context, String path, PushChannel channel, String lang, boolean register) {
		String response;
		try {
			response = Conn.get(path + "?channel=" + channel.getId() + "&device=" + deviceId(context) + "&lang=" + lang).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
		if (response.equals("1")) {
			channel.setRegistered(register);
			ArrayList<PushChannel> saved = MyPreferences.getPushChannels(context);
			if (saved != null) {
				for (PushChannel c : saved) {
					if (c.getId() == channel.getId())
						c.setRegistered(register);
				}
				MyPreferences.savePushChannels(context, saved);
			}
		}
		return response;
	}

	/**
	 * The id this device is registered with at the push server, made once and kept.
	 */
	private static String deviceId(Context context) {
		String token = MyPreferences.getGCMToken(context);
		if (token.length() == 0) {
			token = UUID.randomUUID().toString();
			MyPreferences.saveGCMToken(context, token);
		}
		return token;
	}
}
