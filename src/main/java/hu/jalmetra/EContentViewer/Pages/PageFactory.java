package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * Makes the page of a content by its type. The project list is the default project's start page
 * (the id it is given). The favourite and last-seen lists and the pages of the discount data are
 * built by the activity itself.
 */
public class PageFactory {

	public PageBase createPage(Enums.PageType pageType, int id, String lang)
			throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		if (pageType != Enums.PageType.ptContent && pageType != Enums.PageType.ptProjectList) {
			throw new Exceptions.PageTypeNotSupportedException("Page type not supported: " + pageType);
		}

		Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(id, lang);
		if (content == null) {
			throw new Exceptions.ContentTypeNotSupportedException("No content " + id + " (" + lang + ")");
		}

		switch (content.getType()) {
			case 1:
				return new CPContent(id, lang);
			case 2:
				return new CPList(id, lang);
			default:
				throw new Exceptions.ContentTypeNotSupportedException("Content type not supported: " + content.getType());
		}
	}
}
