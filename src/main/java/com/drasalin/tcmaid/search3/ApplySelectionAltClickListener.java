/*
 * Dialog click handler that copies the owning points list's current selectedValue into the shared
 * static MainFragment2.lastSelectedValue, whichever button was pressed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ApplySelectionAltClickListener implements DialogInterface.OnClickListener {
	final PointsListFragment owner;
	ApplySelectionAltClickListener(PointsListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		MainFragment2.lastSelectedValue = owner.selectedValue;
	}
}
