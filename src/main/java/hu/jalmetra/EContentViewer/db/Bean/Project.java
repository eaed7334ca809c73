/*
 * A plain bean for one project row. Its fields are set and read one by one with no checks, and an
 * unset int reads as 0.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A project (table project) in one language: its first page, help page and the installed
 * package version.
 */
public class Project {
	private int id;
	private String lang;
	private String name;
	private int start_page;
	private int help_page;
	/**
	 * Conn.checkProjectsUpdate sends this value to the server as the installed version, or 0 when
	 * no project row is found.
	 */
	private int version;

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

	public int getStart_page() {
		return start_page;
	}

	public void setStart_page(int start_page) {
		this.start_page = start_page;
	}

	public int getHelp_page() {
		return help_page;
	}

	public void setHelp_page(int help_page) {
		this.help_page = help_page;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
