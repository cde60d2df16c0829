/*
 * Dialog button listener bound to a ScalpDetailFragment with an empty handler, so the button only
 * closes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {

    final ScalpDetailFragment owner;

    NeutralClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
