package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the next-page button keeps this listener.
 */
class PagerClickListenerS implements View.OnClickListener {

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerClickListenerS(WaaDetailFragment fragment) {
		this.fragment = fragment;

	}

	// Go to next page
	@Override
	public void onClick(View v) {

		fragment.showNext();
	}
}
