package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Dialog click handler whose onClick does nothing. It keeps the FavoriteListFragment it was built
 * with as owner.
 */
class CancelSlotTwoListener implements
        android.content.DialogInterface.OnClickListener {
	final FavoriteListFragment owner;

	CancelSlotTwoListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NOOP
	}
}
