/*
 * View click listener that forwards each click to the fragment's submitSearch, the same call the
 * editor's search action makes.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

class ThirdButtonClickListener implements View.OnClickListener {
	final SearchSpecificFragment fragment;
	
	ThirdButtonClickListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.submitSearch();
	}
}
