/*
 * OK-button handler for the invalid-search-text dialog; its empty onClick leaves only the dialog's
 * dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class InvalidSearchDismissListener implements DialogInterface.OnClickListener {
	private final LinearTxProtocolFragment owner;

	InvalidSearchDismissListener(LinearTxProtocolFragment owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) { }
}
