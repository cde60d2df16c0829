package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to notify the owner and dismiss dialog
class ConfirmCancelListener2 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Declining saves purchase state. Owner failures are only printed, and the fragment is
		// still removed.
		try {
			// Notify the dialog owner that the user clicked "No"
			WaaDetailFragment.dialogOwner.cancelDelete();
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
	ConfirmCancelListener2(ConfirmDialogFragment8 fragment) {
		this.fragment = fragment;
	}
}
