package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to finish the activity
class FinishDialogListenerD implements DialogInterface.OnClickListener {
	/**
	 * The click finishes the whole hosting activity, not just the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finish Activity
		fragment.getActivity().finish();
	};

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	FinishDialogListenerD(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
