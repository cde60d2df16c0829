/*
 * Dialog button listener for a ReaderFragment whose click leaves everything to the dialog's own
 * dismissal on button press.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ReaderCancelClickListener implements DialogInterface.OnClickListener {

    final ReaderFragment owner;

    ReaderCancelClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
