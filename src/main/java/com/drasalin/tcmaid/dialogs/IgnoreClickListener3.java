/*
 * Dialog click listener bound to a HerbAddFragment whose onClick does nothing with the dialog, the
 * id or the owner.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class IgnoreClickListener3 implements DialogInterface.OnClickListener {

    final HerbAddFragment owner;

    IgnoreClickListener3(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
