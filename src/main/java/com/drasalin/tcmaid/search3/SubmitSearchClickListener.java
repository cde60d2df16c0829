/*
 * Search button handler for the secondary dialog: it starts a search on
 * PulseDiagListFragment.activeFragment with the field's trimmed text, printing any exception, then
 * removes the dialog fragment either way.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SubmitSearchClickListener implements DialogInterface.OnClickListener {
	final SecondarySearchDialogFragment dialog;
	SubmitSearchClickListener(SecondarySearchDialogFragment dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PulseDiagListFragment.activeFragment.startSearch(dialog.searchField.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();

	}
}
