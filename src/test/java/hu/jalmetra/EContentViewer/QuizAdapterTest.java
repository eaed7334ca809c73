/*
 * Tests QuizAdapter with a three-answer question in which only Debrecen is right. setUp puts the
 * adapter in a ListView inside a bare activity and idles the main looper so the rows are laid out.
 * The test taps a row's MyCheckBox, calls checkAnswer, and then reads each row's checked state and
 * button drawable through box, drawable and assertMarked.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.jalmetra.EContentViewer.Adapters.QuizAdapter;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewerLib.R;

/** A quiz question's answers in a list, one marked, and the check of the mark. */
@RunWith(RobolectricTestRunner.class)
public class QuizAdapterTest {

	private ListView list;
	private QuizAdapter adapter;
	private Question question;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
		question = new Question(Arrays.asList(new Answer("Budapest", false), new Answer("Debrecen", true),
				new Answer("Szeged", false)));
		adapter = new QuizAdapter(activity, question);
		list.setAdapter(adapter);
		// The looper must run so the list has laid out its rows as children; the helpers read
		// those children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapMarksAnAnswerAndCheckSaysAndColoursRightAndWrong() {
		assertEquals("Szeged", ((TextView) list.getChildAt(2).findViewById(R.id.tv_answer)).getText().toString());
		// Before any tap, the first answer is already marked.
		assertMarked(true, false, false);
		tap(2);
		assertMarked(false, false, true);

		// A wrong mark returns false; after idling, the right answer is also marked, and the
		// drawables turn off, green and red.
		assertFalse(adapter.checkAnswer());
		shadowOf(Looper.getMainLooper()).idle();
		assertMarked(false, true, true);
		assertEquals(R.drawable.radio_off, drawable(0));
		assertEquals(R.drawable.radio_green, drawable(1));
		assertEquals(R.drawable.radio_red, drawable(2));

		// the question again: answering anew, and the right mark is green with no red
		adapter.setQuestion(question);
		shadowOf(Looper.getMainLooper()).idle();
		assertMarked(true, false, false);
		assertEquals(R.drawable.radio_blue, drawable(0));
		tap(1);
		assertTrue(adapter.checkAnswer());
		shadowOf(Looper.getMainLooper()).idle();
		assertMarked(false, true, false);
		assertEquals(R.drawable.radio_green, drawable(1));
		// After a right answer, a row that was not marked stays off instead of turning red.
		assertEquals(R.drawable.radio_off, drawable(2));
	}

	private void tap(int row) {
		list.getChildAt(row).findViewById(R.id.rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MyCheckBox box(int row) {
		return (MyCheckBox) list.getChildAt(row).findViewById(R.id.rb);
	}

	private int drawable(int row) {
		return shadowOf(box(row)).getButtonDrawableId();
	}

	private void assertMarked(boolean... marked) {
		// The child count must match, so every answer row must be laid out.
		assertEquals(marked.length, list.getChildCount());
		for (int i = 0; i < marked.length; i++)
			assertEquals("row " + i, marked[i], box(i).isChecked());
	}
}
