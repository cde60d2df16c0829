/*
 * Dialog button handler that does nothing on click, so quiz progress, startTime and MainFragment2
 * fields stay as they were.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;

	NeutralDialogListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* proceed */
	}
}
