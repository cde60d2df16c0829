/*
 * Makes Search and Enter submit SearchDialogFragment2. On key release, the trimmed text goes to
 * CategoryFragment.activeInstance.startSearch and the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

// search key listener if search or return key is pressed
class SearchKeyListener2 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment2 dialog;

    SearchKeyListener2(SearchDialogFragment2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || KeyEvent.KEYCODE_ENTER == keyCode) {
            // Key-down is consumed with no action, so one keystroke starts exactly one search. All
            // other keys return false and behave normally.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                CategoryFragment.activeInstance.startSearch(dialog.input.getText().toString().trim());
            } catch(Exception e) {
                e.printStackTrace();
            }
            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
            return true;
        }
        return false;
    }
}
