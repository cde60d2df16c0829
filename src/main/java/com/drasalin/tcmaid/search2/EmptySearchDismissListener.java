/*
 * OK-button handler for the empty-search dialog; its empty onClick leaves only the dialog's
 * dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class EmptySearchDismissListener implements DialogInterface.OnClickListener {
	private final LinearTxProtocolFragment owner;

	EmptySearchDismissListener(LinearTxProtocolFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}
}
