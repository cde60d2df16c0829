/*
 * Editor action listener that calls the fragment's submitSearch when the keyboard's search action
 * fires and ignores other actions. It always returns false, so the event is not marked as handled
 * and the text view's default handling still runs.
 */
package com.drasalin.tcmaid.search4;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener2 implements  TextView.OnEditorActionListener {
	final SearchSpecificFragment fragment;
	
	SearchEditorActionListener2(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			fragment.submitSearch();
		}
		
		return false;
	}
}
