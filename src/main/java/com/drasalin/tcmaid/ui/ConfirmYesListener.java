/*
 * Yes-button handler: calls deleteFormula on the static dialogOwner, then removes the
 * ConfirmDialog2 fragment through a fresh transaction.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class ConfirmYesListener implements android.content.DialogInterface.OnClickListener {
    final ConfirmDialog2 confirmDialog;

    ConfirmYesListener(ConfirmDialog2 dialog) {
        confirmDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Any exception, a null dialogOwner included, is only printed, so the removal still
            // runs.
            EditorFragment.dialogOwner.deleteFormula();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction transaction = confirmDialog.getFragmentManager().beginTransaction();
        transaction.remove(confirmDialog).commit();
    }
}
