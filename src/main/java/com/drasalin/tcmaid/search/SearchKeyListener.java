package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener
{
    final SearchDialogFragment dialog;

    SearchKeyListener(SearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean rval = false;
        // The key action is not checked, so this fires for both the down and up events of these
        // keys.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            try {
                BaseFragment.activeInstance.startSearch(this.dialog.searchInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            // Returning true consumes the key; other keys return false and get the dialog's
            // default handling.
            rval = true;
        }
        return rval;
    }

}
