/*
 * Dialog button listener holding a HerbAddFragment; its onClick ignores both the dialog and the
 * button id and changes no state.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {

    final HerbAddFragment owner;

    CancelClickListener2(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
