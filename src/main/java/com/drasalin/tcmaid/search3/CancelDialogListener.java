package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * Its click does nothing extra, and the dialog closes by itself when the button is pressed.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final LocalSearchFragment owner;

    CancelDialogListener(LocalSearchFragment owner) {
        this.owner = owner;
    } // end CancelDialogListener(LocalSearchFragment owner)

    @Override
    public void onClick(DialogInterface dialog, int which) {
    } // end onClick(DialogInterface dialog, int which)
} // end CancelDialogListener implements DialogInterface.OnClickListener
