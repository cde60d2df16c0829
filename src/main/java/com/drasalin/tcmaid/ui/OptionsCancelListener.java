/*
 * Holds an AuricularDetailFragment; with an empty onClick, a button using it only gets the
 * AlertDialog's own dismiss.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Dialog button that takes no action.
class OptionsCancelListener implements DialogInterface.OnClickListener {

    final AuricularDetailFragment owner;

    OptionsCancelListener(AuricularDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
