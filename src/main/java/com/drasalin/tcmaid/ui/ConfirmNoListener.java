/*
 * No-button handler: calls onDetailsUpdated on the static dialogOwner, then removes the
 * ConfirmDialog2 fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class ConfirmNoListener implements android.content.DialogInterface.OnClickListener {
    final ConfirmDialog2 confirmDialog;

    ConfirmNoListener(ConfirmDialog2 dialog) {
        confirmDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A null dialogOwner or a failing callback is caught and printed, so the fragment
            // removal below still happens.
            EditorFragment.dialogOwner.onDetailsUpdated();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction transaction = confirmDialog.getFragmentManager().beginTransaction();
        transaction.remove(confirmDialog).commit();
    }
}
