package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to run event listener
class SearchCancelListener6 implements DialogInterface.OnClickListener {
	/**
	 * Clearing failures, including a null dialogOwner, are only printed. The dialog is removed
	 * regardless.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// When cancel is clicked
		try {
			// Notify the dialog owner that the user cancelled
			WaaDetailFragment.dialogOwner.cancelSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}

		fragment.getFragmentManager()
				.beginTransaction()
				.remove(fragment)
		    	.commit();
	};

	final SearchDialogFragment8 fragment;

	// Save the fragment as an instance variable
	SearchCancelListener6(SearchDialogFragment8 fragment) {
		this.fragment = fragment;
	}
}
