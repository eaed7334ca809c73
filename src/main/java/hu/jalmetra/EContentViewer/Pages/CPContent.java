package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;

/**
 * A content page (type 1): its content row's start and end make the body.
 */
public class CPContent extends ContentPage {

	public CPContent(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		Content content = getContent();
		if (content != null) {
			if (content.getContent_start() != null) {
				tmp = tmp + content.getContent_start();
			}
			if (content.getContent_end() != null) {
				tmp = tmp + content.getContent_end();
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
