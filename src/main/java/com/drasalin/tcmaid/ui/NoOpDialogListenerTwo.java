/*
 * Dialog button handler that does nothing, so pressing the button only dismisses the dialog, as
 * AlertDialog does by default.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoOpDialogListenerTwo implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment owner;
    NoOpDialogListenerTwo(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }
}
