/*
 * Key handler for SearchDialogFragment2. Search or Enter sends the trimmed text to
 * pendingFragment.searchPoints, prints any exception, and removes the dialog. Other keys return
 * false and reach the dialog's normal handling.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener3 implements
        DialogInterface.OnKeyListener {

    final SearchDialogFragment2 fragment;

    SearchKeyListener3(SearchDialogFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))

        {
            // Each press produces ACTION_DOWN then ACTION_UP; consuming the down event without
            // acting makes the search run once, on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                PointDetailFragment.pendingFragment.searchPoints(fragment.searchEdit.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        } else {
            return false;
        }
        return true;
    }
}
