/*
 * Dialog click listener that finishes the activity hosting its SearchSpecificFragment, whichever
 * dialog button is pressed.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

class FinishActivityDialogListener implements DialogInterface.OnClickListener {
	final SearchSpecificFragment fragment;
	
	FinishActivityDialogListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity().finish();
	}
}
