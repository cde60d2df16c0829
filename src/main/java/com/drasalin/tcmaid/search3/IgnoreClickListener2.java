/*
 * Dialog click handler holding a PulseDiagListFragment; its onClick is empty, so a click has no
 * effect of its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class IgnoreClickListener2 implements DialogInterface.OnClickListener {
	final PulseDiagListFragment owner;
	IgnoreClickListener2(PulseDiagListFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
