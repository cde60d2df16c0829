package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to run event listener
class SearchConfirmListener3 implements DialogInterface.OnClickListener {
	/**
	 * An all-blank entry reaches search as an empty string. The fragment is removed even if search
	 * throws.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// When text is entered, strip whitespace from edges
		try {
			// Notify the dialog owner that the user entered text
			WaaDetailFragment.dialogOwner.search(fragment.searchField
					.getInputText().toString().trim());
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
	SearchConfirmListener3(SearchDialogFragment8 fragment) {
		this.fragment = fragment;
	}
}
