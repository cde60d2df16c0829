/*
 * Handles the search dialog's Cancel button. It tells the pending herb fragment that search was
 * dismissed, then removes the dialog fragment even if that call throws.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelSearchClickListener implements DialogInterface.OnClickListener {
	SearchDialogFragment3 fragment;
	
	CancelSearchClickListener(SearchDialogFragment3 fragment) {
		super();
	
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int info) {
		try {
			HerbLinearFragment.pendingFragment.onSearchDismissed();

		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
