package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * Cancel button handler.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final SearchDialogFragment4 fragment;

	CancelClickListener(SearchDialogFragment4 fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Failures from onSearchDone are only printed, so the fragment-manager call below still
		// runs.
		try {
			LinearPulseDiagFragment.activeFragment.onSearchDone();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().     		
			remove(fragment).     		
			commit(); 
	}
}
