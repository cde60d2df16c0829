/*
 * Key handler for the search dialog that treats Search and Enter as a submit: it runs the shared
 * fragment's search with the trimmed text and removes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener9 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment10 dialog;

    SearchKeyListener9(SearchDialogFragment10 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

            if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // The key-down is consumed without action, so the search runs once, on key-up;
                // every other key returns false and gets default handling.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                	return true;
                }
                try {
                	LinearTxProtocolFragment.instance.performSearch(this.dialog.searchField.getText().toString().trim());
                } catch (Exception e) { e.printStackTrace(); }
                this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        }
        else return false;
    }
}
