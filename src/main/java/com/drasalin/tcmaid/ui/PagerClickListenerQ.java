package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the first-page button keeps this listener, and nothing clears
 * it.
 */
class PagerClickListenerQ implements View.OnClickListener {

	final WaaDetailFragment fragment;


	// Save the fragment as an instance variable
	PagerClickListenerQ(WaaDetailFragment fragment) {
		this.fragment = fragment;

	}

	// Go to First page
	@Override
	public void onClick(View v) {

		fragment.showFirst();
	}
}
