package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * OK on a failed segmented grab; the dialog closes on its own.
 */
class CancelDialogListenerH implements
        android.content.DialogInterface.OnClickListener {

	final FavoritesFragment owner;

	CancelDialogListenerH(FavoritesFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOOP
	}
}
