/*
 * Click handler for the not-an-image warning's OK button; the empty body leaves dismissal to the
 * dialog.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class WrongMimeDismissListener implements DialogInterface.OnClickListener {
	final TongueDiagAddFragment fragment;

	WrongMimeDismissListener(TongueDiagAddFragment host) {
		fragment = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
