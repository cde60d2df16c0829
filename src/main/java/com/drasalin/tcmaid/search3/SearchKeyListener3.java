/*
 * Key handler for the main search dialog that submits the search on the Enter or Search key, just
 * as the Search button does.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener3 implements DialogInterface.OnKeyListener {
	final SearchDialogFragment3 dialog;
	SearchKeyListener3(SearchDialogFragment3 dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// The enter and search keys submit the search.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

			// Key-down is consumed without acting, so the search runs once, on release; otherwise
			// both the down and the up event would submit. Other keys return false and keep
			// default handling.
			if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			try {
				PointsListFragment.pendingFragment.onSearch(dialog.searchField.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
			return true;
		}
		return false;
	}
}
