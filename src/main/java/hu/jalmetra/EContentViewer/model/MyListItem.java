package hu.jalmetra.EContentViewer.model;

/**
 * An entry of the slide-in menu: its title, icon, the count badge (shown when above 0) and the
 * action run on a tap.
 */
public class MyListItem {
	private String title;
	private int drawable;
	private int count;
	private Runnable runnable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getCount() {
		return count;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
