/*
 * Dialog button listener tied to a ScalpDetailFragment. Its click handler is empty, so pressing
 * the button only closes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {
    final ScalpDetailFragment owner;

    CancelClickListener3(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
