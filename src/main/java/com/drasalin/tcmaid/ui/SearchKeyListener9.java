package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Class to catch submit click from keyboard
class SearchKeyListener9 implements DialogInterface.OnKeyListener {
	/**
	 * Does the same as SearchConfirmListener3, so keep the two in step.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// If the event is on the "search" or "enter" key
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			// Perform the search listener actions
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
			// Returns true so the dialog treats the key as handled. All other keys fall through
			// with false.
			return true;
		}
		return false;
	}

	final SearchDialogFragment8 fragment;

	// Save the fragment as an instance variable
	SearchKeyListener9(SearchDialogFragment8 fragment) {
		this.fragment = fragment;
	}
}
