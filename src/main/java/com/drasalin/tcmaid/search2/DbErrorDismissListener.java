/*
 * OK-button handler for the database-open error dialog; its empty onClick leaves only the dialog's
 * dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DbErrorDismissListener implements DialogInterface.OnClickListener {
	private final LinearTxProtocolFragment owner;

	DbErrorDismissListener(LinearTxProtocolFragment owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) { }
}
