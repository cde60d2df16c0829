/*
 * Applies a display-mode choice. The clicked item's index goes to the pending herb fragment's
 * reloadHerbs, and the dialog fragment is removed afterwards whether or not the reload throws.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DisplayModeClickListener implements DialogInterface.OnClickListener {
	DisplayModeDialogFragment fragment;
	
	DisplayModeClickListener(DisplayModeDialogFragment fragment) {
		super();
	
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int selection) {

		try { 
			HerbLinearFragment.pendingFragment.reloadHerbs(selection);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
