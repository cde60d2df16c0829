/*
 * Key handler that lets the Search or Enter key submit the search dialog, doing the same work as
 * the Search button.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener10 implements android.content.DialogInterface.OnKeyListener
{
    final SearchDialogFragment11 dialog;
    SearchKeyListener10(SearchDialogFragment11 searchDialog) {
        dialog = searchDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog handles them normally.
        if (!(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        // The key-down event is consumed without action, so the search runs once, on key-up.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        try {
            AuricularLinearFragment.currentFragment.search(dialog.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failing search is only printed, so the dialog is still removed afterwards.
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
        return true;
    }
}
