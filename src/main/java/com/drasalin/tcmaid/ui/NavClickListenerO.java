package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly while the previous button keeps this listener.
 */
class NavClickListenerO implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerO(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Previous button
	@Override
	public void onClick(View v) {
		fragment.goPrevious();
	}
}
