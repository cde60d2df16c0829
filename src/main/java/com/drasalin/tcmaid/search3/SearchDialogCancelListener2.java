/*
 * Handles the cancel button of SearchDialog2 by telling HerbListFragment.pendingFragment the
 * search was cancelled, then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogCancelListener2 implements DialogInterface.OnClickListener {

    final SearchDialog2 owner;

    SearchDialogCancelListener2(SearchDialog2 owner) {
	this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
	// Any exception from the callback is printed and swallowed, so the dialog is still removed.
	try {
	    HerbListFragment.pendingFragment.onDialogCancel();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
