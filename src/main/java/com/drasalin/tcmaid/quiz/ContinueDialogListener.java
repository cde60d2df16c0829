/*
 * Dialog button handler that sets the shared MainFragment2.lastTapIndex to 1 and then has the
 * owning QuizRunFragment exit the quiz, with no debounce and no save.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ContinueDialogListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;

	ContinueDialogListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainFragment2.lastTapIndex = 1;
		owner.exitQuiz();
	}
}
