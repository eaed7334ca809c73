package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A news feed of a project (table rss_feeds). url is relative to the server unless it starts with
 * http.
 */
public class Rss_feeds {
	private int rss_feed_id;
	private String lang;
	private int type;
	private String title;
	private String url;

	public int getRss_feed_id() {
		return rss_feed_id;
	}

	public void setRss_feed_id(int rss_feed_id) {
		this.rss_feed_id = rss_feed_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
