package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

/**
 * The feed chooser: the news feeds (type 1) of the content language by title; a tap opens the
 * feed's items, or says that the network is needed when offline.
 */
public class RSSActivity extends ListActivity {

	private String lang;
	private ArrayList<Rss_feeds> feeds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting page passes no language, so the app's content language is used.
		lang = ApplicationContext.getContentLang();
		feeds = RSSFeedDAO.getInstance(ApplicationContext.getAppContext()).selectAllByTypeAndLang(1, lang);

		ArrayList<String> titles = new ArrayList<String>();
		for (Rss_feeds feed : feeds) {
			titles.add(feed.getTitle());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (Conn.isOnline() != 0) {
			Intent intent = new Intent(this, HCRSSFeedItemListActivity.class);
			intent.putExtra("url", feeds.get(position).getUrl());
			intent.putExtra("lang", lang);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
		}
	}
}
