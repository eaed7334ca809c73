/*
 * Looks up the content language and the first page id on a background thread, then, on the UI
 * thread, starts the content view activity with them and ends the calling activity.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;

/**
 * Opens the first page of the default project in the content language and ends the splash
 * screen.
 */
public class StartMainActivity extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask always runs afterwards.
	 */
	private String lang;

	public StartMainActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		lang = ApplicationContext.getContentLang();
		return ApplicationContext.getFirstPageId(lang);
	}

	@Override
	protected void onPostExecute(Integer firstPageId) {
		Intent intent = new Intent(activity, ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", firstPageId.intValue());
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.putExtra("lang", lang);
		// The page is opened directly, not through a QR code scan.
		intent.putExtra("qrcode_navigated", false);
		activity.startActivity(intent);
		// Finishing the caller means back from the first page does not return to it.
		activity.finish();
	}
}
