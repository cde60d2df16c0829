/*
 * Key handler for the search dialog that treats Search or Enter as a submit: it starts a search on
 * the trimmed text and then removes the dialog.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener implements DialogInterface.OnKeyListener {
   final SearchDialogFragment3 dialog;

   SearchDialogKeyListener(SearchDialogFragment3 dialog) {
       this.dialog = dialog;
   }

    @Override
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            // The key press and any repeats are consumed without action, so the search runs once,
            // on key release.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
               TongueDiagnosisFragment.instance.startSearch(dialog.searchInput.getInputText().toString().trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();

            return true;
        }

        return false;
    }
}
