/*
 * Builds a full-width, non-cancelable progress dialog from a layout and keeps its three views in
 * fields. The setters write straight into those views, and getProgress reads the bar back, so
 * EventsDownloadDialog can add one to the current value.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

/**
 * A download progress dialog: title, message and a horizontal progress bar. It cannot be cancelled;
 * whoever shows it dismisses it when the download ends.
 */
public class DownloadDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessage;
	private ProgressBar progressBar;

	public DownloadDialog(Context context) {
		super(context);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_download);
		setCancelable(false);

		tvTitle = (TextView) findViewById(R.id.dlg_title);
		tvMessage = (TextView) findViewById(R.id.dlg_message);
		progressBar = (ProgressBar) findViewById(R.id.dlg_progress);

		// Runs after setContentView: the width fills the screen and the height follows the layout.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setDialogTitle(String title) {
		tvTitle.setText(title);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setMax(int max) {
		// Progress is drawn against this maximum, and ProgressBar clamps values to it; with max
		// 10, setProgress(12) shows 10.
		progressBar.setMax(max);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public int getProgress() {
		// Reads the bar's current value, so an increment builds on whatever was set last.
		return progressBar.getProgress();
	}
}
