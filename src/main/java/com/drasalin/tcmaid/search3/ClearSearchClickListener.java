/*
 * Cancel handler for the secondary search dialog: it tells the active PulseDiagListFragment the
 * dialog was dismissed, printing any exception, then removes the dialog fragment in every case.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ClearSearchClickListener implements DialogInterface.OnClickListener {
	final SecondarySearchDialogFragment dialog;
	ClearSearchClickListener(SecondarySearchDialogFragment dialog) {
		this.dialog = dialog;

	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PulseDiagListFragment.activeFragment.onDialogDismissed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();

	}
}
