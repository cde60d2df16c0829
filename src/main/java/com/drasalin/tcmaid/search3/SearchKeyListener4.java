/*
 * Key handler for the search dialog: the search or enter key submits the trimmed phrase to the
 * active list fragment and removes the dialog, and other keys fall through to the default
 * handling.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener4 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment4 dialog;

    SearchKeyListener4(SearchDialogFragment4 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The search and enter keys run the search like the positive button
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // The down event is consumed without any action, so the search fires once, on release.
            // Returning true also keeps the dialog's default key handling from seeing the key.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                ScalpListFragment.activeInstance.performSearch(this.dialog.searchInput.getInputText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removal follows the search even when it threw, the same as with the positive button.
            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        }
        return false;
    }

};
