/*
 * OK-button handler for the view-creation error dialog: it sets result code 2 on the hosting
 * activity, then finishes it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FinishOnClickListener3 implements DialogInterface.OnClickListener {
	private final LinearTxProtocolFragment owner;

	FinishOnClickListener3(LinearTxProtocolFragment owner) {
		this.owner = owner;
	}

	public void onClick(final DialogInterface dialog, int which)
	{
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
	}
}
