package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the toggle button keeps this listener.
 */
class PagerClickListenerP implements View.OnClickListener {

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerClickListenerP(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Toggle Image
	@Override
	public void onClick(View v) {
		fragment.toggleAltImage();
	}
}
