package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.HungaryCard.R;

/**
 * Downloads the default project's latest content package and installs it, its progress going
 * through Conn's broadcasts; then runs the given action on the UI thread (after a failure too,
 * with a message).
 */
public class ContentUpdateDownload2 extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private Runnable onFinished;

	public ContentUpdateDownload2(Context context, Runnable onFinished) {
		this.context = context;
		this.onFinished = onFinished;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ApplicationContext.getInstance().downloadApplicationData(true);
			ApplicationContext.updateLanguage();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result)
			Toast.makeText(context, R.string.err_download_content, Toast.LENGTH_LONG).show();
		if (onFinished != null)
			onFinished.run();
	}
}
