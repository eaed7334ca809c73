/*
 * Extends the RSS item list so its ListView shows inside the shared header layout with home and
 * back buttons, and sends item taps to the HC summary screen. The language from the intent is
 * passed on to that screen, where its own home button uses it to pick the first content page.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tinymission.rss.Item;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.HungaryCard.R;

public class HCRSSFeedItemListActivity extends RSSFeedItemListActivity {

	private String lang;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		lang = getIntent().getStringExtra("lang");
		// Must follow super.onCreate, since the ListView has to exist before it can be moved.
		addHeader();
	}
		

	
	private void addHeader(){
		// Unlike the summary screen, only the ListView is moved into the header's inner layout;
		// the header is then added to the original root, which stays in place.
		ViewGroup root = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		

		ListView lv = getListView();
		root.removeView(lv);

		RelativeLayout  header = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.header, null);

		LinearLayout linearLayout = (LinearLayout) header.findViewById(R.id.layout);
		linearLayout.addView(lv);
		root.addView(header);

		// Both buttons resolve only because the header is now part of the activity's view tree.
		ImageButton btMenu = (ImageButton) findViewById(R.id.btnMenu);
		ImageButton btBack = (ImageButton) findViewById(R.id.btnBack);
		btMenu.setImageResource(R.drawable.ic_home);
		
		btMenu.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View arg0)
	        {
	        	home();
	        }
	    });
		
		btBack.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View arg0)
	        {
	        	finish();
	        }
	    });
	}
	
	/**
	 * CLEAR_TASK together with NEW_TASK drops every activity in the task, so the content page
	 * becomes the only screen left.
	 */
	public void home() {
		final Intent intent = new Intent(HCRSSFeedItemListActivity.this,
				ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}

	@Override
	protected void onFeedItemClick(Item item) {
		Uri url = item.getLink() == null ? null : Uri.parse(item.getLink());
		if (url != null) {
			final Intent intent = new Intent(this, HCFeedSummaryActivity.class);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("link", item.getLink());
			intent.putExtra("description", item.getDescription());
			// The date travels as epoch milliseconds (a long) rather than as a Date; 0 when the item has none.
			intent.putExtra("pubDate", item.getPubDate() == null ? 0 : item.getPubDate().getTime());
			intent.putExtra("imgUrl", item.getImgPath());
			// Passing lang on lets the summary screen's home button open the first page for the
			// same language.
			intent.putExtra("lang", lang);
			this.startActivity(intent);
		}
	}
}
