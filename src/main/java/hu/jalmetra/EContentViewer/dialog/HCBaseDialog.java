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
 * A question with up to two buttons. A null button text hides that button, and a null or empty
 * title hides the title. Either button closes the dialog and then runs its callback.
 */
public abstract class HCBaseDialog extends Dialog {

	private TextView tvQuestion;

	public HCBaseDialog(Context context, String title, String positiveButton, String negativeButton) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);

		TextView tvTitle = (TextView) findViewById(R.id.dlg_title);
		if (title == null || title.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		tvQuestion = (TextView) findViewById(R.id.dlg_question);

		Button btnPositive = (Button) findViewById(R.id.dlg_positive_btn);
		if (positiveButton == null) {
			btnPositive.setVisibility(View.GONE);
		} else {
			btnPositive.setText(positiveButton);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					onSend();
				}
			});
		}

		Button btnNegative = (Button) findViewById(R.id.dlg_negative_btn);
		if (negativeButton == null) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setText(negativeButton);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					onNegativeButtonClicked();
				}
			});
		}

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setQuestion(String question) {
		tvQuestion.setText(question);
	}

	/** The positive button was clicked. */
	public abstract void onSend();

	public abstract void onNegativeButtonClicked();
}
