package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to dismiss dialog
class PhraseSearchDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Empty because AlertDialog dismisses itself after a button click. OK only closes it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	};

	final PhraseSearchTask2 task;

	// Save the task as an instance variable
	PhraseSearchDismissListener(PhraseSearchTask2 task) {
		this.task = task;
	}
}
