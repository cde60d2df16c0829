/*
 * Yes-button handler for the confirmation dialog. It calls deleteRecord() on the static dialog
 * owner, then removes the confirm fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmYesListener4 implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment5 dialog;
    ConfirmYesListener4(ConfirmDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(DialogInterface dialogInterface, int which) {
        // Exceptions are only printed, so the removal still happens.
        try {
            NutritionDetailFragment.dialogOwner.deleteRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }

}
