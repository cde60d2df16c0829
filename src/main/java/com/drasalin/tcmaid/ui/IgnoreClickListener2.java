/*
 * Dialog button handler taking a PulseDiagDetailFragment; its onClick does nothing, so a press
 * only closes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class IgnoreClickListener2 implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment owner;

    IgnoreClickListener2(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
