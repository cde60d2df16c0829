package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Dialog click handler that ends the owner fragment's activity with result code 2.
 */
class FinishWithResultListener implements
        android.content.DialogInterface.OnClickListener {

	final FavoriteListFragment owner;

	FinishWithResultListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The result is set before finish so that the caller receives it.
		owner.getActivity().setResult(2);
		owner.getActivity().finish();
	}
}
