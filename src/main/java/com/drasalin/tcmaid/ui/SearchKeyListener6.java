/*
 * Key handler for the search dialog. Search or Enter runs the same trimmed search as the Search
 * button and removes the dialog fragment; other keys pass through.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener6 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment5 dialog;
    SearchKeyListener6(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // The key-down event is consumed without acting, so one press searches only once, on
            // key up.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                NutritionDetailFragment.dialogOwner.performSearch(
                        dialog.searchField.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
            return true;
        }

        // Returning false lets the dialog handle other keys itself, such as Back.
        return false;
    }

}
