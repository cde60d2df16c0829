/*
 * Lets the hardware Search or Enter key submit SearchDialogFragment6. On key release it runs
 * searchTarget.performSearch with the trimmed input text and removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener3 implements DialogInterface.OnKeyListener {
    SearchDialogKeyListener3(final SearchDialogFragment6 owner) {
        this.owner = owner;
    }

    final SearchDialogFragment6 owner;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_SEARCH)
                || (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
            // Key-down for these keys is consumed without action, so the search runs once, on
            // ACTION_UP. Other keys return false and are handled normally.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                NutritionListFragment.searchTarget.performSearch(owner.input.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        }

        return false;
    }
}
