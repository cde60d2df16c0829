/*
 * Dialog click listener that keeps a HerbAddFragment reference; its onClick has an empty body and
 * changes no state.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {

    final HerbAddFragment owner;

    NeutralClickListener(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
