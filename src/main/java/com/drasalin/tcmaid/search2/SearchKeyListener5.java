/*
 * Makes the search and Enter keys act like the dialog's Search button: on key release the trimmed
 * input goes to runSearch and the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener5 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment5 dialog;

    SearchKeyListener5(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH)
            || (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            // The key-down event is consumed too, so the search runs only once, on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                ScalpListFragment.instance.runSearch(dialog.searchInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
            return true;
        }
        return false;
    }
}
