/*
 * Positive-button handler given to the builder with an empty body; the click listener set on the
 * button after show takes over.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SaveClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }

    final SingleChoiceDialog owner;
    SaveClickListener2(SingleChoiceDialog dialog) {
       owner = dialog;
    }
}
