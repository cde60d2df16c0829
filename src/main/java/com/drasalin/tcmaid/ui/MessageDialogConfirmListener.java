package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to notify the owner and dismiss dialog
class MessageDialogConfirmListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Failures in the owner, including a null activeFragment, are only printed, so closing the
		// fragment below always runs.
		try {
			// Notify the dialog owner that the user clicked "Yes"
			SearchListFragment.activeFragment.deleteRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Close the fragment
		fragment.getFragmentManager()
				.beginTransaction()
				.remove(fragment)
		    	.commit();
	};

	final MessageDialogFragment2 fragment;

	// Save the fragment as an instance variable
	MessageDialogConfirmListener(MessageDialogFragment2 fragment) {
		this.fragment = fragment;
	}
}
