package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the home button keeps this listener.
 */
class PagerClickListenerM implements View.OnClickListener {

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerClickListenerM(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Back to Home button
	@Override
	public void onClick(View v) {
		fragment.goHome();
	}
}
