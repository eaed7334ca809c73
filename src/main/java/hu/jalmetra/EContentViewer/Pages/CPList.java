package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

/**
 * A list page (type 2): the page's content_start, the content_start of each child, then the
 * page's content_end. Each child's li leads to its next page (or to the child itself when it has
 * none) through MyPlugin.linkMe.
 */
public class CPList extends ContentPage {
	/** The children in the order shown; null reads them in the project's default ordering. */
	public ArrayList<Content> children;

	public CPList(int id, String lang) {
		super(id, lang);
	}

	public CPList(int id, String lang, ArrayList<Content> children) {
		super(id, lang);
		this.children = children;
	}

	@Override
	protected void renderBody() {
		if (children == null) {
			children = ContentToContentDAO.getInstance(context).getChildrenOrderedAndSelected(id, lang,
					MyApplicationContext.getDefaultOrdering(lang), null);
		}

		String tmp = "";
		Content content = getContent();
		if (content != null && content.getContent_start() != null) {
			tmp = tmp + content.getContent_start();
		}
		if (children != null) {
			for (Content child : children) {
				tmp = tmp + renderListItem(child);
			}
		}
		if (content != null && content.getContent_end() != null) {
			tmp = tmp + content.getContent_end();
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}

	private String renderListItem(Content child) {
		if (child.getContent_start() == null) {
			return "";
		}
		int target = child.getNextPage() != 0 ? child.getNextPage() : child.getId();
		return child.getContent_start().replace("<li>", String.format("<li content_id='%d'>", target));
	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
				"$(document).on('click', 'li[content_id]', function(){MyPlugin.linkMe($(this).attr('content_id'));});");
	}
}
