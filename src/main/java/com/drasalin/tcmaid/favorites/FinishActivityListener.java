package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Dialog click handler that ends the owner fragment's activity on any click, whatever the dialog
 * or button index.
 */
class FinishActivityListener implements
        android.content.DialogInterface.OnClickListener {

	final FavoritesFragment owner;

	FinishActivityListener(FavoritesFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.getActivity().finish();
	}
}
