package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the next button keeps this listener.
 */
class NavClickListenerP implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerP(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Next button
	@Override
	public void onClick(View v) {
		fragment.goNext();
	}
}
