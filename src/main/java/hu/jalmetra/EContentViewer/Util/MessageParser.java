/*
 * Turns the push server's XML channel list into PushChannel objects in one pass over the pull
 * parser's events. It keeps the channel being built and the name of the tag whose text is being
 * read.
 */
package hu.jalmetra.EContentViewer.Util;

import android.util.Xml;

import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the push server's answers.
 */
public class MessageParser {

	/**
	 * The channels of <channels><channel><id>1</id><name>News</name></channel>...</channels>;
	 * null when there is no answer or it cannot be read.
	 */
	public static ArrayList<PushChannel> getPushChannelsFromXml(String xml) {
		if (xml == null)
			return null;
		ArrayList<PushChannel> channels = new ArrayList<PushChannel>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			PushChannel channel = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if (tag.equals("channel"))
						channel = new PushChannel();
				} else if (event == XmlPullParser.TEXT && channel != null && tag != null) {
					String text = parser.getText().trim();
					if (tag.equals("id"))
						channel.setId(Integer.parseInt(text));
					else if (tag.equals("name"))
						channel.setName(text);
				} else if (event == XmlPullParser.END_TAG) {
					if (parser.getName().equals("channel") && channel != null) {
						channels.add(channel);
						channel = null;
					}
					// Clearing the tag on every end tag stops the whitespace between elements from
					// being read as an id or a name.
					tag = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed document or a non-numeric id drops the whole list, not just the channels
			// read so far.
			return null;
		}
		return channels;
	}
}
