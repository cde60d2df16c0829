/*
 * Key handler for the search dialog. The Enter or Search key runs the search exactly as the Search
 * button does; other keys return false and are handled normally.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener8 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment8 dialog;

    SearchKeyListener8(SearchDialogFragment8 tDialog) {
        dialog = tDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
            // The key-down event is consumed without acting, so the search runs once, on key up,
            // and the dialog does not process the down press itself.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // Get the searching string and perform the search
            try {
                LinearTongueDiagFragment.instance.performSearch(this.dialog.searchInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        } else {
            return false;
        }
    }
}
