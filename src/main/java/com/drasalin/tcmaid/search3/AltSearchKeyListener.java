package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AltSearchKeyListener implements android.content.DialogInterface.OnKeyListener {
    final AltSearchDialogFragment owner;

    AltSearchKeyListener(AltSearchDialogFragment altSearchDialog) {
        this.owner = altSearchDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        /*
         * If the search key on keyboard or a return/enter key was pressed
         * we do the same thing as if the positive button was clicked.
         */
        if (keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                // Consume the down event; the search runs once, on release.
                return true;
            }
            try {
                FormulasListFragment.activeFragment.search(owner.searchField.getInputText().toString().trim());
            } catch (Exception errEx) {
                errEx.printStackTrace();
            }
            owner.getFragmentManager().beginTransaction()
                            .remove(this.owner)
                            .commit();
            // Returning true consumes the key, so the dialog does not process it further.
            handled = true;
        }
        return handled;
    }
}
