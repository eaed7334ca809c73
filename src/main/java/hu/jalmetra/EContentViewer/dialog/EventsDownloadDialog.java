package hu.jalmetra.EContentViewer.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Drives a download dialog by the "receiver" broadcasts that Conn.sendTitle, sendMessage,
 * sendShow, sendProgress and sendClose send. It registers itself on creation, so callers need not
 * keep it; the close broadcast dismisses the dialog and unregisters it.
 */
public class EventsDownloadDialog extends BroadcastReceiver {

	private Context context;
	private DownloadDialog dialog;

	public EventsDownloadDialog(Context context, DownloadDialog dialog) {
		this.context = context;
		this.dialog = dialog;
		context.registerReceiver(this, new IntentFilter("receiver"));
	}

	/**
	 * Reads the extras as SplashActivity's receiver does: the absolute progress first, then the
	 * increment.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		int max = intent.getIntExtra("max", 0);
		int progress = intent.getIntExtra("progress", 0);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		boolean show = intent.getBooleanExtra("show", false);
		boolean close = intent.getBooleanExtra("close", false);
		boolean increment = intent.getBooleanExtra("increment", false);

		if (max != 0) {
			dialog.setMax(max);
		}
		if (progress != 0) {
			dialog.setProgress(progress);
		}
		if (title != null) {
			dialog.setDialogTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (increment) {
			dialog.setProgress(dialog.getProgress() + 1);
		}
		if (close) {
			dialog.dismiss();
			context.unregisterReceiver(this);
			return;
		}
		if (show) {
			dialog.show();
		}
	}
}
