/*
 * Extends the feed summary screen so the view its parent builds sits inside the shared header
 * layout, with a home button in place of the menu icon and a back button that closes the screen.
 * The language from the intent is kept so home() can open the first content page in that language.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.HungaryCard.R;

public class HCFeedSummaryActivity extends FeedSummaryActivity {

	private String lang;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		lang = getIntent().getStringExtra("lang");
		// Must follow super.onCreate, since addHeader moves the view the parent has already set.
		addHeader();
	}
	
	private void addHeader(){
		// Detaches the parent's root view from the content frame, nests it inside the header's
		// inner layout, and puts the header back in the same frame.
		ViewGroup root = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup parent = (ViewGroup)root.getParent();
		parent.removeView(root);

		RelativeLayout  header = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.header, null);

		LinearLayout ll = (LinearLayout) header.findViewById(R.id.layout);
		ll.addView(root);
		parent.addView(header);

		// Both buttons resolve only because the header is already attached to the window.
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
		final Intent intent = new Intent(HCFeedSummaryActivity.this,
				ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}
	
}
