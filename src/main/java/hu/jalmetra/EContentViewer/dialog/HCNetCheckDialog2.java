package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.HungaryCard.R;

/**
 * Asked on mobile data before a download: Wi-Fi settings, exit or download anyway. Settings leaves
 * the dialog open so the user can still choose on return; exit is closed by the caller; download
 * closes the dialog before it runs.
 */
public abstract class HCNetCheckDialog2 extends Dialog {

	private TextView tvMessage;

	public HCNetCheckDialog2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_net_check2);

		tvMessage = (TextView) findViewById(R.id.dlg_message);

		Button btnSettings = (Button) findViewById(R.id.dlg_settings_btn);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
			}
		});

		Button btnExit = (Button) findViewById(R.id.dlg_exit_btn);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExit();
			}
		});

		Button btnDownload = (Button) findViewById(R.id.dlg_download_btn);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onDownload();
			}
		});

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setDialogMessage(int resId) {
		tvMessage.setText(resId);
	}

	public abstract void onSettings();

	public abstract void onExit();

	public abstract void onDownload();
}
