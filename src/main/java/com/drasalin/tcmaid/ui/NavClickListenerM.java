package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly for as long as the pick button keeps this listener.
 */
class NavClickListenerM implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerM(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Pick image button
	@Override
	public void onClick(View v) {
		fragment.pickImage();
	}
}
