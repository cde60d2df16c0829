package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * OK on a failed segmented grab; the dialog closes on its own.
 */
class CancelDialogListenerG implements
        android.content.DialogInterface.OnClickListener {

	final FavoritesFragment owner;

	CancelDialogListenerG(FavoritesFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOOP
	}
}
