package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the last-page button keeps this listener.
 */
class PagerClickListenerO implements View.OnClickListener {

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerClickListenerO(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Go to last page
	@Override
	public void onClick(View v) {

		fragment.showLast();
	}
}
