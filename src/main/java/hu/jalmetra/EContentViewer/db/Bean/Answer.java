package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One answer of a quiz question: its text and whether it is the right one.
 */
public class Answer {
	private String text;
	private boolean isTrue;

	public Answer(String text, boolean isTrue) {
		this.text = text;
		this.isTrue = isTrue;
	}

	public String getText() {
		return text;
	}

	public boolean isTrue() {
		return isTrue;
	}
}
