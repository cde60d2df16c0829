/*
 * Single-choice handler for the sort dialog: it passes the chosen row index to
 * pendingFragment.refreshResults, printing any exception, then removes the dialog fragment either
 * way.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SortOptionClickListener implements DialogInterface.OnClickListener {
	final SortOptionsDialogFragment dialog;
	SortOptionClickListener(SortOptionsDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PointsListFragment.pendingFragment.refreshResults(which);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
	}
}
