package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * OK button for the search error dialog. It does nothing else, and the dialog closes on its own
 * click.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final SearchTask6 owner;

    DismissDialogListener(SearchTask6 owner) {
        this.owner = owner;
    } // end DismissDialogListener(SearchTask6 owner)

    @Override
    public void onClick(DialogInterface dialog, int which) {
    } // end onClick(DialogInterface dialog, int which)
} // end DismissDialogListener implements DialogInterface.OnClickListener
