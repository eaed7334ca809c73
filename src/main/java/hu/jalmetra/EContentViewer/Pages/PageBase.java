package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;

import java.util.Hashtable;

/**
 * A page shown in the content web view. The page is made of parts (Enums.PagePartName): head
 * additions, style, the body HTML, the page script and the script run once the document is ready.
 * render() has the subclass fill the body and the ready script, then joins the parts into one HTML
 * document:
 *
 * <pre>
 * &lt;!DOCTYPE html&gt;
 * &lt;html&gt;&lt;head&gt;
 *   meta charset and viewport
 *   &lt;script src="file:///android_asset/jquery.min.js"&gt;&lt;/script&gt;
 *   &lt;link rel="stylesheet" href="[app path]/[project id]/files/[css]"/&gt;  (when the project names one)
 *   head part, &lt;style&gt; style part &lt;/style&gt;  (when set)
 * &lt;/head&gt;&lt;body&gt;
 *   body part
 *   &lt;script&gt; script part  $(document).ready(function(){ ready script part }); &lt;/script&gt;
 * &lt;/body&gt;&lt;/html&gt;
 * </pre>
 */
public abstract class PageBase {
	/** jQuery, which every page script uses, from the app's assets. */
	public static final String JQUERY_URL = "file:///android_asset/jquery.min.js";
	/** The project parameter naming the project's style sheet among its files. */
	public static final String CSS_PARAM_KEY = "css";

	protected int id;
	protected String lang;
	protected Context context;

	private Content content;
	private Hashtable<Enums.PagePartName, String> parts = new Hashtable<Enums.PagePartName, String>();

	public PageBase(int id, String lang) {
		this.id = id;
		this.lang = lang;
		this.context = ApplicationContext.getAppContext();
	}

	public int getId() {
		return id;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The content row of the page (its template), read by id and language on first use unless a
	 * subclass set another one.
	 */
	public Content getContent() {
		if (content == null) {
			content = ContentDAO.getInstance(context).selectByPriKey(id, lang);
		}
		return content;
	}

	protected void setContent(Content content) {
		this.content = content;
	}

	public void setContentPart(Enums.PagePartName name, String part) {
		if (part == null) {
			parts.remove(name);
		} else {
			parts.put(name, part);
		}
	}

	/**
	 * An unset part is empty.
	 */
	public String getContentPart(Enums.PagePartName name) {
		String part = parts.get(name);
		return part == null ? "" : part;
	}

	/**
	 * Sets the ptnBody part.
	 */
	protected abstract void renderBody();

	/**
	 * Sets the ptnDeviceReadyScript part; a page without one leaves it as it is.
	 */
	protected void renderDeviceReadyScript() {
	}

	public String render() {
		renderBody();
		renderDeviceReadyScript();

		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n");
		html.append("<html>\n<head>\n");
		html.append("<meta charset=\"utf-8\"/>\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n");
		html.append("<script type=\"text/javascript\" src=\"").append(JQUERY_URL).append("\"></script>\n");
		String css = getCssUrl();
		if (css != null) {
			html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(css).append("\"/>\n");
		}
		html.append(getContentPart(Enums.PagePartName.ptnHead));
		String style = getContentPart(Enums.PagePartName.ptnStyle);
		if (style.length() > 0) {
			html.append("<style type=\"text/css\">\n").append(style).append("\n</style>\n");
		}
		html.append("</head>\n<body>\n");
		html.append(getContentPart(Enums.PagePartName.ptnBody));
		html.append("\n<script type=\"text/javascript\">\n");
		html.append(getContentPart(Enums.PagePartName.ptnScript));
		html.append("\n$(document).ready(function(){\n");
		html.append(getContentPart(Enums.PagePartName.ptnDeviceReadyScript));
		html.append("\n});\n</script>\n");
		html.append("</body>\n</html>");
		return html.toString();
	}

	/**
	 * The style sheet of the page's project: the file the project parameter "css" names among the
	 * project's files, or null when there is none.
	 */
	private String getCssUrl() {
		Content c = getContent();
		if (c == null) {
			return null;
		}
		ProjectParam css = ProjectParamDAO.getInstance(context).selectByKey(CSS_PARAM_KEY);
		if (css == null || Toolkit.isNullOrEmpty(css.getValue())) {
			return null;
		}
		return ApplicationContext.getAppPath() + "/" + c.getProjectId() + "/files/" + css.getValue();
	}
}
