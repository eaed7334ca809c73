package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * A quiz question with its answers; QuizAdapter lists the answers.
 */
public class Question {
	private List<Answer> answers;

	public Question(List<Answer> answers) {
		this.answers = answers;
	}

	public List<Answer> getAnswers() {
		return answers;
	}
}
