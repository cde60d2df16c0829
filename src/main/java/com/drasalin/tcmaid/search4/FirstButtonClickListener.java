/*
 * View click listener that forwards each click to the fragment's addSearchTerm.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
	final SearchSpecificFragment fragment;
	
	FirstButtonClickListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.addSearchTerm();
	}
}
