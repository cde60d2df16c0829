/*
 * Lets the Search and Enter keys submit the dialog the same way the Search button does: on key
 * release, the trimmed text goes to the shared fragment's performSearch and the dialog is removed.
 * Other keys return false, so the dialog handles them as usual.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener7 implements DialogInterface.OnKeyListener {

    final SearchDialogFragment7 dialog;

    SearchKeyListener7(SearchDialogFragment7 d) {
        dialog = d;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // The key-down event is consumed without acting, so the search runs once per key
            // press, on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                LinearTcmNutritionFragment.instance.performSearch(dialog.input.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
            return true;
        }
        else{
            return false;
        }
    }
}
