/*
 * Dialog button handler that takes no action, so pressing the button only closes the dialog.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    DismissDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // just dismiss the dialog
    }
}
