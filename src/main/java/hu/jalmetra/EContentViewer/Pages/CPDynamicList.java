package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * The dynamic list page (type 22): the page's content_start, the content_start of each of the
 * given items (already ordered and filtered by the activity), then the page's content_end.
 */
public class CPDynamicList extends CPList {
	public ArrayList<Content> listItems;

	public CPDynamicList(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		Content content = getContent();
		if (content != null && content.getContent_start() != null) {
			tmp = tmp + content.getContent_start();
		}
		if (listItems != null) {
			for (Content ct : listItems) {
				if (ct.getContent_start() != null) {
					tmp = tmp + ct.getContent_start();
				}
			}
		}
		if (content != null && content.getContent_end() != null) {
			tmp = tmp + content.getContent_end();
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
