/*
 * View click listener that forwards each click to the fragment's removeSearchTerm method.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
	final SearchSpecificFragment fragment;
	
	SecondButtonClickListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.removeSearchTerm();
	}
}
