package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the cycle button keeps this listener.
 */
class PagerClickListenerN implements View.OnClickListener {

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerClickListenerN(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Cycle Images
	@Override
	public void onClick(View v) {

		fragment.cycleImageMode();
	}
}
