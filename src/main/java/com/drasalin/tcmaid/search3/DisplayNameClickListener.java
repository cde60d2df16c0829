/*
 * Single-choice handler for the display-name dialog: it passes the chosen row index to the active
 * PulseDiagListFragment's rebuildQuery, printing any exception, then removes the dialog fragment
 * either way.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DisplayNameClickListener implements DialogInterface.OnClickListener {
	final DisplayNameDialogFragment dialog;
	DisplayNameClickListener(DisplayNameDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PulseDiagListFragment.activeFragment.rebuildQuery(which);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
	}
}
