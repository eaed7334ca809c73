/*
 * Fills the title, date, description and link views from the intent in onCreate, then hands the
 * image URL to ImageTask. The task downloads and decodes the bitmap off the UI thread, and its
 * onPostExecute either sets the image or hides the view.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One feed item from the extras: title, date ("pubDate" in epoch milliseconds, formatted for the
 * "lang" extra), image ("imgUrl", loaded off the UI thread), description (HTML) and link.
 */
public class FeedSummaryActivity extends Activity {

	private static final String TAG = FeedSummaryActivity.class.getSimpleName();

	/**
	 * Kept as a field because ImageTask sets or hides it after onCreate has returned.
	 */
	private ImageView ivImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_feed_summary);

		Intent intent = getIntent();
		String lang = intent.getStringExtra("lang");
		Locale locale = lang != null ? new Locale(lang) : Locale.getDefault();

		TextView tvTitle = (TextView) findViewById(R.id.rss_summary_title);
		tvTitle.setText(intent.getStringExtra("title"));

		TextView tvDate = (TextView) findViewById(R.id.rss_summary_date);
		long pubDate = intent.getLongExtra("pubDate", 0);
		// 0 is the getLongExtra default, so a missing pubDate hides the date line; an item dated
		// exactly at the epoch is hidden too.
		if (pubDate != 0) {
			tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(new Date(pubDate)));
		} else {
			tvDate.setVisibility(View.GONE);
		}

		TextView tvDescription = (TextView) findViewById(R.id.rss_summary_description);
		String description = intent.getStringExtra("description");
		if (description != null) {
			tvDescription.setText(Html.fromHtml(description));
		}

		TextView tvLink = (TextView) findViewById(R.id.rss_summary_link);
		tvLink.setText(intent.getStringExtra("link"));

		ivImage = (ImageView) findViewById(R.id.rss_summary_image);
		String imgUrl = intent.getStringExtra("imgUrl");
		if (imgUrl != null) {
			new ImageTask().execute(Conn.serverUrl(imgUrl));
		} else {
			ivImage.setVisibility(View.GONE);
		}
	}

	private class ImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				InputStream in = new URL(params[0]).openStream();
				// The inner finally closes the stream even when decoding throws.
				try {
					// decodeStream returns null for data it cannot decode, which onPostExecute
					// handles like a failed download.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// Any IOException, a malformed URL included, ends as null, so the image view is
				// hidden.
				Log.e(TAG, "image not loaded: " + params[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Without a bitmap the view is removed from the layout rather than left empty.
			if (bitmap != null) {
				ivImage.setImageBitmap(bitmap);
			} else {
				ivImage.setVisibility(View.GONE);
			}
		}
	}
}
