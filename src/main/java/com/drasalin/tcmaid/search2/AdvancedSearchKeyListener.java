/*
 * Lets the Search and Enter keys submit the advanced dialog. On key release, the trimmed input
 * goes to targetFragment.startSearch and the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

// search key listener if search or return key is pressed
class AdvancedSearchKeyListener implements DialogInterface.OnKeyListener {
    final AdvancedSearchDialogFragment dialog;

    AdvancedSearchKeyListener(AdvancedSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || KeyEvent.KEYCODE_ENTER == keyCode) {
            // The key-down event is consumed without acting, so one keystroke starts only one
            // search, on release. Every other key returns false and keeps its normal handling.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                FormulasLinearFragment.targetFragment.startSearch(dialog.input.getText().toString().trim());
            } catch(Exception e) {
                e.printStackTrace();
            }
            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
            return true;
        }
        return false;
    }
}
