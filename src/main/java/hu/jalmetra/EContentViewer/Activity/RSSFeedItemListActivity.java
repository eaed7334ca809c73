package hu.jalmetra.EContentViewer.Activity;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tinymission.rss.Item;
import com.tinymission.rss.Reader;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The items of one feed: the "url" extra (a path relative to the server or a full url) is read off
 * the UI thread, and each item shows its title and date, formatted for the "lang" extra. The
 * content view is a layout whose direct child is the list view, so subclasses can move the list.
 */
public abstract class RSSFeedItemListActivity extends ListActivity {

	private static final String TAG = RSSFeedItemListActivity.class.getSimpleName();

	private DateFormat dateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_item_list);

		String lang = getIntent().getStringExtra("lang");
		Locale locale = lang != null ? new Locale(lang) : Locale.getDefault();
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);

		new FeedTask().execute(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		onFeedItemClick((Item) l.getItemAtPosition(position));
	}

	protected abstract void onFeedItemClick(Item item);

	private class FeedTask extends AsyncTask<String, Void, ArrayList<Item>> {

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			try {
				return new Reader(Conn.serverUrl(params[0])).fetchItems();
			} catch (Exception e) {
				Log.e(TAG, "feed not read: " + params[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Item> items) {
			if (items == null) {
				Toast.makeText(RSSFeedItemListActivity.this, R.string.rss_msg_load_failed, Toast.LENGTH_LONG).show();
				return;
			}
			setListAdapter(new FeedItemAdapter(items));
		}
	}

	private class FeedItemAdapter extends ArrayAdapter<Item> {

		FeedItemAdapter(ArrayList<Item> items) {
			super(RSSFeedItemListActivity.this, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.rss_item_row, parent, false);
			}
			Item item = getItem(position);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.rss_item_title);
			tvTitle.setText(item.getTitle());
			TextView tvDate = (TextView) convertView.findViewById(R.id.rss_item_date);
			// An item without a date shows an empty date line.
			tvDate.setText(item.getPubDate() != null ? dateFormat.format(item.getPubDate()) : "");
			return convertView;
		}
	}
}
