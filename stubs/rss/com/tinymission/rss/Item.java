/*
 * Stand-in written for this project: the RSS library the feed screens were built on is not served by
 * any registry, so this small replacement gives the members the app uses. One item of an RSS 2.0
 * feed, filled by Reader; a field the feed does not give stays null.
 */
package com.tinymission.rss;

import java.util.Date;

public class Item {

	String title;
	String link;
	String description;
	Date pubDate;
	String imgPath;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	/** The item's pubDate, or null when it has none or it cannot be read. */
	public Date getPubDate() {
		return pubDate;
	}

	/** The url of the item's image (enclosure or media:content), or null when it has none. */
	public String getImgPath() {
		return imgPath;
	}
}
