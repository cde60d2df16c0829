/*
 * Lets the search and enter keys submit SearchDialog2: the trimmed text goes to
 * HerbListFragment.pendingFragment.search and the dialog is removed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener2 implements DialogInterface.OnKeyListener {
    final SearchDialog2 owner;

    SearchDialogKeyListener2(SearchDialog2 owner) {
	this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	// Other keys return false, so the dialog handles them normally.
	if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) {
	    return false;
	}

	// Key-down is consumed without action, so the search runs once, on release.
	if (event.getAction() != KeyEvent.ACTION_UP) {
	    return true;
	}
	try {
	    // Any exception is printed and swallowed, so the dialog is removed regardless.
	    HerbListFragment.pendingFragment.search(owner.input.getText().toString().trim());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	owner.getFragmentManager().beginTransaction().remove(owner).commit();
	return true;
    }
}
