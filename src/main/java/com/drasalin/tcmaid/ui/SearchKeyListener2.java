/*
 * Key handler for the search dialog. Hardware Search or Enter sends the trimmed input to
 * EditorFragment.dialogOwner.performSearch and removes the dialog fragment; other keys pass
 * through.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener2 implements DialogInterface.OnKeyListener
{
    final SearchDialogFragment owner;

    SearchKeyListener2(SearchDialogFragment owner)
    {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Listen for keyboard hardware search/enter buttons.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Down events are consumed without searching, so each press searches once, on release;
            // e.g. Enter's down event is eaten and its up event runs the search.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // Search errors, including a null dialogOwner, are only printed, so the fragment is
            // still removed.
            try {
                EditorFragment.dialogOwner.performSearch(owner.input.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        }
        else {
            // False lets the dialog handle every other key normally, including back.
            return false;
        }
    }
}
