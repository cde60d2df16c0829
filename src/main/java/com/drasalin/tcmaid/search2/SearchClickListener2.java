/*
 * Search button handler. It sends the trimmed input text to the pending herb fragment's
 * performSearch, then removes the dialog fragment even if the search throws.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchClickListener2 implements DialogInterface.OnClickListener {
	SearchDialogFragment3 fragment;
	
	SearchClickListener2(SearchDialogFragment3 fragment) {
		super();
	
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int info) {
		try {
			HerbLinearFragment.pendingFragment.performSearch(fragment.searchInput.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
