package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Dialog click handler whose onClick does nothing. It keeps the FavoritesFragment it was built
 * with as owner.
 */
class CancelDialogListenerD implements
        android.content.DialogInterface.OnClickListener {

	final FavoritesFragment owner;

	CancelDialogListenerD(FavoritesFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOOP
	}
}
