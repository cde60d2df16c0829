/*
 * Handles OK on the dialog that TxProtocolListFragment shows when building its view throws. It
 * sets result code 2 on the fragment's host activity and finishes it, the same code that
 * onActivityResult passes on for request 1350.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final TxProtocolListFragment owner;

	ExitDialogListener(TxProtocolListFragment $owner) {
		owner = $owner;
	}

	// ========================================================================
	// This listener is invoked if BUTTON_POSITIVE (OK button) is pressed
	// ========================================================================
	@Override
    // dialog
	public void onClick(DialogInterface dialog, int which) {
		@SuppressWarnings("unused") FragmentActivity unused = owner.getActivity();
		owner.getActivity().setResult( 2 );
		owner.getActivity().finish();
	}
}
