package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing when clicked.
 */
class DialogNoOpClickListener2 implements DialogInterface.OnClickListener {
    final TcmNutritionAddFragment fragment;

    DialogNoOpClickListener2(TcmNutritionAddFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Deliberately empty: both arguments are ignored, so this can be attached to any dialog
     * button.
     */
    @Override public void onClick(DialogInterface dlg, int res) { }
}
