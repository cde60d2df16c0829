package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the previous-page button keeps this listener, and nothing
 * clears it.
 */
class PagerClickListenerR implements View.OnClickListener {

	final WaaDetailFragment fragment;


	// Save the fragment as an instance variable
	PagerClickListenerR(WaaDetailFragment fragment) {
		this.fragment = fragment;

	}

	// Go to previous page
	@Override
	public void onClick(View v) {

		fragment.showPrevious();
	}
}
