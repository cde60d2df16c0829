/*
 * Handles the search dialog's positive button: it passes the trimmed input text to the active list
 * fragment's search, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchClickListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment4 dialog;

    SearchClickListener2(SearchDialogFragment4 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Errors from the search are only printed, so the dialog removal below still runs.
        try {
            ScalpListFragment.activeInstance.performSearch(this.dialog.searchInput.getInputText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }

    ;
};
