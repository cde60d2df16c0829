/*
 * Dialog button handler that exits the quiz like ContinueDialogListener, but ignores clicks that
 * arrive less than 1500 ms after owner.startTime.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class DebouncedContinueListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;

	DebouncedContinueListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		long now = System.currentTimeMillis();
		long returnTime = now - owner.startTime;
		// startTime is reset even when the click is rejected, so each rapid click restarts the
		// wait: with startTime 10000, clicks at 11000 and 12000 are both ignored, and one at 13500
		// exits.
		owner.startTime = now;
		if (returnTime < 1500) {
			return;
		}

		MainFragment2.lastTapIndex = 1;
		owner.exitQuiz();

	}
}
