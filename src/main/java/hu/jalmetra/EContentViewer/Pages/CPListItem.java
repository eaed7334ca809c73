package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;

/**
 * The template of one item of a list page. The list pages fill its content_start for each item.
 */
public class CPListItem extends ContentPage {

	public CPListItem(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		Content content = getContent();
		String tmp = (content != null && content.getContent_start() != null) ? content.getContent_start() : "";
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
