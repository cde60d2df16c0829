/*
 * No-op DialogInterface.OnClickListener tied to a PulseDiagDetailFragment; a press on its button
 * just dismisses the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class IgnoreClickListener3 implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment owner;

    IgnoreClickListener3(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
