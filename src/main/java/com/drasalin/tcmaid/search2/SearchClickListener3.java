/*
 * Handles the dialog's Search button by passing the fragment's trimmed search text to the active
 * LinearPulseDiagFragment's startSearch and then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchClickListener3 implements DialogInterface.OnClickListener {
	final SearchDialogFragment4 fragment;

	SearchClickListener3(SearchDialogFragment4 fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Perform search
		try {
			LinearPulseDiagFragment.activeFragment.startSearch(fragment.searchField.getText().toString().trim());
		} catch (Exception ex) {
			// Errors from startSearch are only printed, so the removal below still runs.
			ex.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().     		
			remove(fragment).     		
			commit(); 
	}
}
