/*
 * Lets the Enter or Search key submit the dialog. The trimmed text goes to activeInstance.search,
 * any exception is printed, and the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final SearchDialogFragment dialog;

    SearchKeyListener(SearchDialogFragment dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Key events other than the release are consumed without searching, so one key press
            // runs the search once, when the key is released.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                DiagnosisLinearListFragment.activeInstance.search(this.dialog.searchField.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        }
        return false;
    }
}
