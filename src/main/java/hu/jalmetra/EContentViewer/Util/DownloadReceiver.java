package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Applies the progress broadcasts (action "receiver", see Conn) to the dialog set with
 * setProgressDialog, like the splash screen's receiver; without a dialog they are ignored. A zero
 * max or progress counts as absent.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private DownloadDialog dialog;

	public void setProgressDialog(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (dialog == null)
			return;
		int max = intent.getIntExtra("max", 0);
		int progress = intent.getIntExtra("progress", 0);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");

		if (max != 0)
			dialog.setMax(max);
		if (progress != 0)
			dialog.setProgress(progress);
		if (title != null)
			dialog.setDialogTitle(title);
		if (message != null)
			dialog.setMessage(message);
		if (intent.getBooleanExtra("increment", false))
			dialog.setProgress(dialog.getProgress() + 1);
		if (intent.getBooleanExtra("close", false))
			dialog.dismiss();
		if (intent.getBooleanExtra("show", false))
			dialog.show();
	}
}
