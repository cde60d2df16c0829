/*
 * Lets the hardware Search or Enter key submit the browse search dialog. On key release it starts
 * a search with the trimmed input text and removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BrowseSearchDialogKeyListener implements DialogInterface.OnKeyListener {
    BrowseSearchDialogKeyListener(final BrowseSearchDialogFragment owner) {
        this.owner = owner;
    }

    final BrowseSearchDialogFragment owner;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_SEARCH)
                || (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
            // The key-down event for these keys is consumed without action, so the search fires
            // once, on ACTION_UP. Any other key returns false and is handled normally.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                TongueDiagListFragment.activeFragment.startSearch(owner.input.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        }

        return false;
    }
}
