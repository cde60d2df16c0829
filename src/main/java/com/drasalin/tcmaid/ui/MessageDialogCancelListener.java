package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to notify the owner and dismiss dialog
class MessageDialogCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Failures in the owner, including a null activeFragment, are only printed. The fragment is
		// still removed below.
		try {
			// Notify the dialog owner that the user clicked "No"
			SearchListFragment.activeFragment.onDialogDismissed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fragment.getFragmentManager()
				.beginTransaction()
				.remove(fragment)
		    	.commit();
	};

	final MessageDialogFragment2 fragment;

	// Save the fragment as an instance variable
	MessageDialogCancelListener(MessageDialogFragment2 fragment) {
		this.fragment = fragment;
	}
}
