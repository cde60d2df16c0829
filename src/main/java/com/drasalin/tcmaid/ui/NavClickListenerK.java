package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Holds the fragment strongly for as long as the favorite button keeps this listener.
 */
class NavClickListenerK implements View.OnClickListener {

	final AuricularDetailFragment fragment;

	// Save the fragment as an instance variable
	NavClickListenerK(AuricularDetailFragment fragment) {
		this.fragment = fragment;
	}

	// Favorite button
	@Override
	public void onClick(View v) {
		fragment.toggleFavorite();
	}
}
