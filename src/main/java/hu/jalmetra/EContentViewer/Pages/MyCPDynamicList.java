/*
 * Renders a list page body from the page's start markup, the start markup of at most the first ten
 * list items, and the page's end markup, skipping any part that is null.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

public class MyCPDynamicList extends CPDynamicList {

	public MyCPDynamicList(int id, String lang) {
		super(id, lang);
	}
	
	public MyCPDynamicList(int id, String lang, ArrayList<Content> listItems) {
		super(id, lang);
		this.listItems = listItems;
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		if (getContent().getContent_start() != null) {
	  	    tmp = tmp + getContent().getContent_start();
	    }
		
		// Caps output at ten items, so 25 items render the first 10 and 4 items render all 4.
		int max_num = 10;
		if(listItems.size() < 10)
			max_num = listItems.size();
			  		
		for(int i = 0; i < max_num; i++)
		{
			 Content ct = listItems.get(i);
	  	     if (ct.getContent_start() != null) {
	  	    	 tmp = tmp + ct.getContent_start();
	  	     }
		}
	  	     
		if (getContent().getContent_end() != null) {
	  	    tmp = tmp + getContent().getContent_end();
		}
	  	    
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}	  	
}
