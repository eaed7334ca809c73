package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

/**
 * Checks the database after the app's version changed. A sound database is remembered as checked
 * for this version and the first page opens; a damaged one gets the splash screen's error dialog,
 * whose close ends the activity.
 */
public class DatabaseIntegrityCheck extends AsyncTask<Void, Void, String> {

	private Activity activity;

	public DatabaseIntegrityCheck(Activity activity) {
		this.activity = activity;
	}

	/**
	 * "ok", or what PRAGMA integrity_check found.
	 */
	@Override
	protected String doInBackground(Void... params) {
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(activity).getDb().rawQuery("PRAGMA integrity_check", null);
			StringBuilder result = new StringBuilder();
			while (c.moveToNext()) {
				if (result.length() > 0)
					result.append("\r\n");
				result.append(c.getString(0));
			}
			return result.toString();
		} catch (Exception e) {
			return e.getLocalizedMessage();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if ("ok".equalsIgnoreCase(result)) {
			ApplicationContext.setDbChecked();
			new StartMainActivity(activity).execute();
		} else {
			AlertDialog d = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", activity.getString(R.string.err_unknown), result))
					.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
						}
					}).create();
			d.show();
		}
	}
}
