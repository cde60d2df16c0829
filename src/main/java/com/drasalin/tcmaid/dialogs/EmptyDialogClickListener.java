/*
 * Dialog button click listener that ignores every click, whichever button is pressed and whichever
 * dialog it comes from.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final TongueDiagAddFragment owner;

    EmptyDialogClickListener(TongueDiagAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
