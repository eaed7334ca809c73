/*
 * Runs the first-start download of application data as an AsyncTask and reports its state through
 * Conn messages. onPreExecute resets the task's lists, sends the wait title and a message chosen
 * by the number of available content languages, and marks the application not ready.
 * doInBackground downloads the data, then stores the default project's help page and id.
 * onPostExecute chooses one of three outcomes: an ApplicationException dialog, a success path that
 * closes the progress display and notifies the listener, or a generic error dialog. Both error
 * dialogs finish the Activity when closed. Nothing in this class sets the application back to
 * ready.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;

import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;

public class HungaryCardFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
	private DownloadFinishedListener downloadFinishedListener;
	static final String TAG = HungaryCardFirstRunDownload.class.getName();
	/**
	 * Set only by doInBackground and read in onPostExecute, where it takes precedence over the
	 * Boolean result.
	 */
	Exceptions.ApplicationException e = null;

	ArrayList<Integer> mProjIds;
	ArrayList<String> mZipList;

	/**
	 * Must be an Activity, because the close buttons cast it to Activity and finish it.
	 */
	Context context;

	public HungaryCardFirstRunDownload(Context context) {
		this.context = context;
	}

	/**
	 * Optional. When it is null, a successful download only sends the close message.
	 */
	public void setDownloadFinishedListener(DownloadFinishedListener downloadFinishedListener) {
		this.downloadFinishedListener = downloadFinishedListener;
	}

	@Override
	protected void onPreExecute() {
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<Integer>();
		ApplicationContext.updateLanguage();
		Conn.sendTitle(context.getString(R.string.msg_firstrun_wait));
		// More than one content language selects the first-start text; otherwise the
		// single-language variant is used.
		if (ApplicationContext.getAvailableContentLang().size() > 1) {
			Conn.sendMessage(context.getString(R.string.msg_firststart));
		} else {
			Conn.sendMessage(context.getString(R.string.msg_firststart_onelang));
		}
		// as we are in the progress, the application is not ready to use
		ApplicationContext.setReady(false);
	}

	/**
	 * Downloading application data in background thread
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// An application error is kept for onPostExecute, which shows its text; any other exception
		// is swallowed and turns into false, which shows the generic download error.
		boolean b = false;
		try {
			ApplicationContext.getInstance().downloadApplicationData(false);
			// The default project is looked up by the id ProjectDAO reports, without a language
			// filter. When it is missing, the earlier defaults stay as they were.
			Project def_project = ProjectDAO.getInstance(this.context).selectByIdNoLang(ProjectDAO.getInstance(this.context).getDefaultProject());
			if(def_project != null){
				ApplicationContext.setDefaultHelp(def_project.getHelp_page());
				ApplicationContext.setDefaultProject(def_project.getId());
			}
			ApplicationContext.updateLanguage();
			b = true;
		} catch (Exceptions.ApplicationException ae) {
			ae.printStackTrace();
			this.e = ae;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The failure dialog shows the generic error text with the exception's own error on a
		// second line.
		if (this.e != null) {
			AlertDialog d = new AlertDialog.Builder(this.context)
					.setMessage(String.format("%s\r\n%s", this.context.getString(R.string.err_unknown), this.e.getError()))
					.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((Activity) HungaryCardFirstRunDownload.this.context).finish();
						}
					}).create();
			d.show();
		} else if (result) {
			// Closes the progress display before the listener is called.
			Conn.sendClose();
			if (this.context != null) {
				if(this.downloadFinishedListener != null) {
					this.downloadFinishedListener.onDownloadFinished();
				}
			} else {
				AlertDialog d = new AlertDialog.Builder(this.context)
						.setTitle(R.string.app_name)
						.setMessage(R.string.err_download_content)
						.setNeutralButton(R.string.btn_close,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										((Activity) HungaryCardFirstRunDownload.this.context)
												.finish();
									}
								}).create();
				d.show();
			}
		} else {
			// Reached when doInBackground caught a non-application exception and returned false.
			AlertDialog d = new AlertDialog.Builder(this.context)
					.setMessage(R.string.err_download_content)
					.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((Activity) HungaryCardFirstRunDownload.this.context).finish();
						}
					}).create();

			// Showing can throw when the Activity's window is no longer valid. The exception is
			// then dropped, so no dialog appears and the Activity is not finished.
			try {
				d.show();
			} catch (WindowManager.BadTokenException e) {

			} catch (Exception e) {

			}

		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		ApplicationContext.updateLanguage();
		// inform the user
		if (ApplicationContext.getAvailableContentLang().size() > 1) {
			Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n"
					+ context.getString(R.string.msg_downloading));
		} else {
			Conn.sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n"
					+ context.getString(R.string.msg_downloading));
		}
	}

	/**
	 * Called on the UI thread from onPostExecute, only after a successful download with a non-null
	 * context.
	 */
	public interface DownloadFinishedListener {
		public void onDownloadFinished();
	}
}
