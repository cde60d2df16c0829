/*
 * Key handler of the search dialog that submits on Enter or the search key, just as the Search
 * button does.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener3 implements DialogInterface.OnKeyListener {
	SearchDialogFragment3 fragment;
	
	SearchKeyListener3(SearchDialogFragment3 fragment) {
		super();
	
		this.fragment = fragment;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_ENTER:
			// Non-up actions are consumed without acting, so a single press searches once, on
			// release.
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			try {
				HerbLinearFragment.pendingFragment.performSearch(fragment.searchInput.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
			return true;
		default:
			// Other keys are not consumed and reach the dialog's normal handling.
			return false;
		}
	}
}
