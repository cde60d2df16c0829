/*
 * Lets the enter and search keys in SearchDialogFragment4 submit the phrase. Other keys return
 * false and keep the dialog's default handling.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener5 implements DialogInterface.OnKeyListener {

    final SearchDialogFragment4 owner;

    SearchKeyListener5(SearchDialogFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Both the down and up events of a key arrive. The down event is consumed without
            // acting, so the search runs once, on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                ScalpDetailFragment.activeFragment.search(owner.searchField.getInputText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is removed even when the search call threw.
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        } else {
            return false;
        }
    }
}
