/*
 * Lets the Search and Enter keys run a search from the dialog without pressing its button, with
 * the same effect as SearchClickListener3.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener4 implements DialogInterface.OnKeyListener {
	final SearchDialogFragment4 fragment;

	SearchKeyListener4(SearchDialogFragment4 fragment) {
		this.fragment = fragment;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// The key-down of Search or Enter is consumed and does nothing, so that a single press
			// starts only one search, on key-up.
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			// Perform search
			try {
				LinearPulseDiagFragment.activeFragment.startSearch(fragment.searchField.getText().toString().trim());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		    // The dialog is removed even if startSearch threw, since its exception is only
		    // printed.
		    fragment.getFragmentManager().beginTransaction().     		
	        	remove(fragment).     		
	        	commit();
			return true; 
		} else {
			// Any other key returns false, so the dialog handles it normally.
			return false;			
		}
	}
}
