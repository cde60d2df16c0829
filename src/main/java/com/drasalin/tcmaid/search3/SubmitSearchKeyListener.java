/*
 * Key handler for the secondary search dialog that starts the search on the Enter or Search key,
 * just as its Search button does.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SubmitSearchKeyListener implements DialogInterface.OnKeyListener {
	final SecondarySearchDialogFragment dialog;
	SubmitSearchKeyListener(SecondarySearchDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// The enter and search keys submit the search.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

			// Key-down is consumed without acting, so the search starts once, on release;
			// otherwise both events would submit. Other keys return false and keep default
			// handling.
			if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			try {
				PulseDiagListFragment.activeFragment.startSearch(dialog.searchField.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
		return true;

		}
		return false;
	}
}
