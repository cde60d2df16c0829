/*
 * Cancel handler for the main search dialog: it notifies PointsListFragment.pendingFragment
 * through onDialogDismissed, printing any exception, then removes the dialog fragment in its own
 * transaction.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ResetSearchClickListener implements DialogInterface.OnClickListener {
	final SearchDialogFragment3 dialog;
	ResetSearchClickListener(SearchDialogFragment3 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PointsListFragment.pendingFragment.onDialogDismissed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
	}

}
