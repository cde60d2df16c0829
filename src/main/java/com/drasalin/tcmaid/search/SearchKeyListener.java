/*
 * Lets the Enter or Search key submit the dialog like its Search button: the trimmed text goes to
 * the active BaseFragment's startSearch, and then the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener
{
    final SearchDialogFragment dialog;

    SearchKeyListener(SearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean rval = false;
        // Only the up event of these keys runs the search; the down event is consumed.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // Search errors are only printed, so the dialog is removed either way.
            try {
                BaseFragment.activeInstance.startSearch(this.dialog.searchInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            rval = true;
        }
        // Other keys return false, so the dialog's default handling, such as Back, still applies.
        return rval;
    }

}
