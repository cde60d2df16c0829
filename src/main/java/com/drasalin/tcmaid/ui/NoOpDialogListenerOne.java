/*
 * Dialog button handler that does nothing, so pressing the button only dismisses the dialog, as
 * AlertDialog does by default.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoOpDialogListenerOne implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment owner;
    NoOpDialogListenerOne(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
