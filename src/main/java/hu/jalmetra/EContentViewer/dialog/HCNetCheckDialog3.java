package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import hu.jalmetra.HungaryCard.R;

/**
 * Shown offline before a download: network settings or try again. Settings leaves the dialog open
 * so the user can try again on return; try again closes it before it runs.
 */
public abstract class HCNetCheckDialog3 extends Dialog {

	public HCNetCheckDialog3(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_net_check3);

		Button btnSettings = (Button) findViewById(R.id.dlg_settings_btn);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
			}
		});

		Button btnAgain = (Button) findViewById(R.id.dlg_again_btn);
		btnAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onAgain();
			}
		});

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public abstract void onSettings();

	public abstract void onAgain();
}
