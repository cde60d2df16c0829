/*
 * Dialog button handler that only sets MainFragment2.lastTapIndex to 1; unlike the continue
 * handlers, it does not call exitQuiz.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class OkDialogListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;

	OkDialogListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainFragment2.lastTapIndex = 1;
	}
}
