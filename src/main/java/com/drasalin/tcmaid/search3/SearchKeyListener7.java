/*
 * Lets the Enter or Search key start a search from the dialog, like the positive button. It passes
 * the trimmed text to the active list fragment's startSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener7 implements DialogInterface.OnKeyListener {

    final SearchDialogFragment7 fragment;

    SearchKeyListener7(SearchDialogFragment7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Key-down events for these keys are consumed without acting, so the search runs once,
            // on key release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                // Search for whatever was entered
                TxProtocolListFragment.activeInstance.startSearch(fragment.input.getText().toString().trim());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();

            return true;
        }
        // Any other key returns false, leaving it to the dialog's normal handling.
        return false;
    }
}
