package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box drawn with the two drawables given in setDrawable. Its listener hears only the
 * user's toggles (a click), not setChecked calls, so screens can set the stored state without
 * saving it again. The listener does not use the click listener, which stays free for callers.
 */
public class MyCheckBox extends CheckBox {

	public interface MyCheckBoxListener {
		void onChecked(boolean isChecked);
	}

	private MyCheckBoxListener listener;
	private int checkedDrawable;
	private int uncheckedDrawable;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MyCheckBoxListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the drawable of each state and shows the one of the current state.
	 */
	public void setDrawable(int checkedDrawable, int uncheckedDrawable) {
		this.checkedDrawable = checkedDrawable;
		this.uncheckedDrawable = uncheckedDrawable;
		updateDrawable();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Also called by the super constructor, before any drawable is set.
		updateDrawable();
	}

	/**
	 * A click toggles the box (and runs the click listener) in super.performClick; the listener
	 * then hears the new state.
	 */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null) {
			listener.onChecked(isChecked());
		}
		return handled;
	}

	private void updateDrawable() {
		if (checkedDrawable == 0 && uncheckedDrawable == 0) {
			return;
		}
		setButtonDrawable(isChecked() ? checkedDrawable : uncheckedDrawable);
	}
}
