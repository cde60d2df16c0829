/*
 * Dialog key handler that lets the Enter and Search keys submit the search dialog just as its
 * Search button does. The trimmed phrase goes to the pending fragment's search, and then the
 * dialog is removed.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener7 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment6 owner;
    SearchKeyListener7(SearchDialogFragment6 owner) { this.owner = owner; }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Down and repeat events are consumed but ignored, so one key press submits only once,
            // on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // Hand the search phrase to the pending fragment
            try {
                // A null sPendingFragment or a failing search is only printed, and the dialog is
                // still removed.
                TongueDiagDetailFragment.sPendingFragment.search(owner.searchInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        }
        // Other keys are not consumed and keep their default dialog handling.
        return false;
    }
}
