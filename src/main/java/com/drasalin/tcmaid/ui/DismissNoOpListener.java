/*
 * Dialog button handler that does nothing, so its button just lets the AlertDialog dismiss itself
 * as usual.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DismissNoOpListener implements DialogInterface.OnClickListener {

    final PulseDiagDetailFragment owner;

    DismissNoOpListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
