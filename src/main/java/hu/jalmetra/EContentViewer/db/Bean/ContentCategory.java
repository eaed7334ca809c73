package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A category of the list items (table content_category). Two categories are equal when their ids
 * are, so a copy read back from the preferences matches the one read from the database.
 */
public class ContentCategory {
	private int id;
	private String lang;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContentCategory)) {
			return false;
		}
		return id == ((ContentCategory) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
