/*
 * Dialog button handler that applies the same 1500 ms debounce on owner.startTime, records the
 * finished run as a QuizSession and then exits the quiz.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.QuizSession;

class DebouncedSaveListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;
	final SQLiteDatabase database;

	DebouncedSaveListener(QuizRunFragment owner, SQLiteDatabase database)
	{
		this.owner = owner;
		this.database = database;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		long now = System.currentTimeMillis();
		long returnTime = now - owner.startTime;
		// Resetting startTime before the check means rejected clicks also restart the 1500 ms
		// wait.
		owner.startTime = now;
		if (returnTime < 1500) {
			return;
		}

		// Values come from MainFragment2.area, the quiz config and the question engine, and the
		// session is written to the given database before exitQuiz is called.
		new QuizSession(
				-1,
				MainFragment2.area,
				owner.quizConfig.getTitle(),
				owner.quizConfig.getCategory(),
				owner.questionEngine.getMissedAnswers(),
				owner.questionEngine.getMissedIds(),
				owner.questionEngine.getItemCount(false),
				owner.questionEngine.getCorrectCount(),
				owner.questionEngine.getElapsedSeconds(),
				owner.questionEngine.getNow())
				.save(database);
		// lastTapIndex changes only when the click passes the debounce; a rejected click returns
		// early and leaves it as it was.
		MainFragment2.lastTapIndex = 1;
		owner.exitQuiz();
	}
}
