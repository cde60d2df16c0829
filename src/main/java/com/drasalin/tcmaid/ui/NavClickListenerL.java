package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly for as long as the image button keeps this listener.
 */
class NavClickListenerL implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerL(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Toggle image button
	@Override
	public void onClick(View v) {
		fragment.toggleImage();
	}
}
