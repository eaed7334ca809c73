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
 * Offers a content update: its size and message, update now or later. Either button closes the
 * dialog and then runs its callback.
 */
public abstract class HCContentUpdateDialog extends Dialog {

	private TextView tvSize;
	private TextView tvMessage;

	public HCContentUpdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_content_update);

		tvSize = (TextView) findViewById(R.id.dlg_size);
		tvMessage = (TextView) findViewById(R.id.dlg_message);

		Button btnUpdate = (Button) findViewById(R.id.dlg_update_btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onUpdate();
			}
		});

		Button btnLater = (Button) findViewById(R.id.dlg_later_btn);
		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onLater();
			}
		});

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param size the size of the update in kB
	 */
	public void setSize(float size) {
		tvSize.setText(getContext().getString(R.string.dlg_update_size, size));
	}

	public void setUpdateMessage(String message) {
		tvMessage.setText(message);
	}

	public abstract void onUpdate();

	public abstract void onLater();
}
