package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Dialog click handler whose onClick does nothing. It keeps the FavoritesFragment it was built
 * with as owner.
 */
class CancelDialogListenerF implements
        android.content.DialogInterface.OnClickListener {

	final FavoritesFragment owner;

	CancelDialogListenerF(FavoritesFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOOP
	}
}
