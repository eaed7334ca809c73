/*
 * Stand-in written for this project: the RSS library the feed screens were built on is not served by
 * any registry, so this small replacement fetches an RSS 2.0 feed and parses its items with
 * Android's XmlPullParser.
 */
package com.tinymission.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the items of an RSS 2.0 feed: title, link, description, pubDate and the image url
 * (enclosure or media:content).
 */
public class Reader {

	private static final int TIMEOUT = 15000;

	/** RFC 822 dates, with or without the day name and the seconds. */
	private static final String[] DATE_FORMATS = {
			"EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z",
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm Z"
	};

	private String url;

	/**
	 * @param url the absolute url of the feed
	 */
	public Reader(String url) {
		this.url = url;
	}

	/**
	 * Downloads the feed and returns its items in the feed's order.
	 */
	public ArrayList<Item> fetchItems() throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Parses an RSS 2.0 document; the encoding comes from its XML declaration. Only the elements
	 * inside an item are read.
	 */
	public static ArrayList<Item> parse(InputStream in) throws IOException, XmlPullParserException {
		ArrayList<Item> items = new ArrayList<Item>();
		XmlPullParser parser = Xml.newPullParser();
		// Without namespace processing a prefixed name keeps its prefix ("media:content").
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);

		Item item = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("item")) {
					item = new Item();
				} else if (item != null) {
					if (name.equals("title")) {
						item.title = parser.nextText().trim();
					} else if (name.equals("link")) {
						item.link = parser.nextText().trim();
					} else if (name.equals("description")) {
						item.description = parser.nextText().trim();
					} else if (name.equals("pubDate")) {
						item.pubDate = parseDate(parser.nextText().trim());
					} else if ((name.equals("enclosure") || name.equals("media:content")) && item.imgPath == null) {
						String type = parser.getAttributeValue(null, "type");
						String imageUrl = parser.getAttributeValue(null, "url");
						// An enclosure may also be audio or video; one without a type is taken.
						if (imageUrl != null && (type == null || type.startsWith("image"))) {
							item.imgPath = imageUrl.trim();
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
				items.add(item);
				item = null;
			}
			event = parser.next();
		}
		return items;
	}

	/**
	 * @return the date, or null when it is in none of the RFC 822 forms
	 */
	static Date parseDate(String text) {
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// tries the next form
			}
		}
		return null;
	}
}
