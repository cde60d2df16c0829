/*
 * Dialog click listener that keeps a reference to a SearchSpecificFragment and does nothing when
 * any button is pressed.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SearchSpecificFragment fragment;
	
	CancelDialogListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
