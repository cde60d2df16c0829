package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the first button keeps this listener.
 */
class NavClickListenerN implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerN(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// First button
	@Override
	public void onClick(View v) {
		fragment.goFirst();
	}
}
