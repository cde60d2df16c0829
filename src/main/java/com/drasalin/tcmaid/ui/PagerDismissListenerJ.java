package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to dismiss dialog
class PagerDismissListenerJ implements DialogInterface.OnClickListener {
	/**
	 * Empty because AlertDialog dismisses itself after the click. Nothing else happens.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	};

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	PagerDismissListenerJ(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
