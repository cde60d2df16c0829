package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * OK-button handler for the search error alert shown by SearchTask8; its empty body means the
 * click only closes the alert.
 */
class SearchErrorDialogListener implements DialogInterface.OnClickListener {
    final SearchTask8 task;
    SearchErrorDialogListener(SearchTask8 task) {
        this.task = task;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
