/*
 * Click listener for the OK button of SearchTask's results error alert; its click does nothing
 * beyond the dialog's own handling.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

class SearchResultsDialogListener implements DialogInterface.OnClickListener {
	final SearchTask owner;
	
	SearchResultsDialogListener(final SearchTask _owner) {
		super();

		owner = _owner;
	}
	
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {}
}
