package hu.jalmetra.EContentViewer.Pages;

/**
 * A page made from one content row: a page template or a list item template.
 */
public abstract class ContentPage extends PageBase {

	public ContentPage(int id, String lang) {
		super(id, lang);
	}
}
