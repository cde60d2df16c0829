/*
 * Dialog button handler whose click takes no action, leaving the quiz and all shared MainFragment2
 * state untouched.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;

	CancelDialogListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* proceed */
	}
}
