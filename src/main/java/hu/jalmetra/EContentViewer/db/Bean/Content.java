package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of the content table: a page or a list item template of a project in one language.
 * content_start and content_end are the HTML around the parts the page classes fill in; nextPage
 * is the content a list item leads to (0 for none).
 */
public class Content {
	private int id;
	private String lang;
	private int projectId;
	private int type;
	private int nextPage;
	private String content_start;
	private String content_end;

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

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public String getContent_start() {
		return content_start;
	}

	public void setContent_start(String content_start) {
		this.content_start = content_start;
	}

	public String getContent_end() {
		return content_end;
	}

	public void setContent_end(String content_end) {
		this.content_end = content_end;
	}
}
