/*
 * Holds one key and value of a content as a plain bean. Its fields are set and read one at a time,
 * with no checks and no defaults beyond Java's zero and null.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A key and value of a content in one language (table content_meta).
 */
public class ContentMeta {
	private int contentId;
	private String key;
	private String value;
	private String language;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
