package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to dismiss dialog
class SearchResultDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Empty because AlertDialog dismisses itself after a button click. OK only closes it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	};

	final SearchAsyncTask task;

	// Save the task as an instance variable
	SearchResultDismissListener(SearchAsyncTask task) {
		this.task = task;
	}
}
