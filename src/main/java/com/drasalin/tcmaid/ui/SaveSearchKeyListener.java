/*
 * Lets the Search or Enter key submit the search dialog the way its button does: the trimmed field
 * text goes to pendingFragment.performSearch, then the fragment is removed.
 */
package com.drasalin.tcmaid.ui;

import android.view.KeyEvent;

class SaveSearchKeyListener implements android.content.DialogInterface.OnKeyListener {
    final ReaderSearchDialogFragment fragment;
    SaveSearchKeyListener(ReaderSearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false so the dialog handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Each press sends a down and an up event; the down is consumed without acting so the
        // search runs once, on release.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        try {
            ReaderFragment.pendingFragment.performSearch(fragment.searchField.getText().toString().trim());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        return true;
    }
}
