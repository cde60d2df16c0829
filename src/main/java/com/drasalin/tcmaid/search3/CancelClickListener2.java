/*
 * Dialog click handler holding a PointsListFragment; its onClick is empty, so a click has no
 * effect of its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
	final PointsListFragment owner;
	CancelClickListener2(PointsListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
