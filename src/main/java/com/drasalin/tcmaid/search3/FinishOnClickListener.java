/*
 * On click, sets result code 2 on the owning fragment's activity and finishes it, so a caller that
 * started it for a result receives 2.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final HerbListFragment owner;

    FinishOnClickListener(HerbListFragment owner) {
	this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	owner.getActivity().setResult(2);
	owner.getActivity().finish();
    }

}
