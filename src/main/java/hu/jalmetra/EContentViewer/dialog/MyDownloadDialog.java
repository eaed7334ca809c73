package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;

/**
 * The app's download progress dialog, driven by EventsDownloadDialog.
 */
public class MyDownloadDialog extends DownloadDialog {

	public MyDownloadDialog(Context context) {
		super(context);
	}
}
