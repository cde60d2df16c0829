/*
 * On each click, copies whether SearchSpecificFragment's static wholeWordsCheckBox is checked into
 * the static MainFragment2.checkboxChecked flag.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

import com.drasalin.tcmaid.MainFragment2;

class CheckboxToggleListener implements View.OnClickListener {
	final SearchSpecificFragment fragment;
	
	CheckboxToggleListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		MainFragment2.checkboxChecked = SearchSpecificFragment.wholeWordsCheckBox.isChecked();
	}
}
