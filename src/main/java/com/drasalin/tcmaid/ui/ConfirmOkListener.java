package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to run event listener
class ConfirmOkListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming resets the owner's selections. Failures are only printed, and the fragment is
		// still removed.
		try {
			// Notify the dialog owner that the user clicked "Yes"
			WaaDetailFragment.dialogOwner.deleteRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		fragment.getFragmentManager()
				.beginTransaction()
				.remove(fragment)
		    	.commit();
	};

	final ConfirmDialogFragment8 fragment;

	// Save the fragment as an instance variable
	ConfirmOkListener(ConfirmDialogFragment8 fragment) {
		this.fragment = fragment;
	}
}
