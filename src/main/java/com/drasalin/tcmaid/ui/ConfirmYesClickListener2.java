/*
 * Yes-button handler for ConfirmDialogFragment6 that asks the static pending fragment to delete
 * its record and then removes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmYesClickListener2 implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment6 owner;
    ConfirmYesClickListener2(ConfirmDialogFragment6 owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Let the pending fragment delete the record
        try {
            // A null sPendingFragment or a failing delete is only printed, and the dialog is still
            // removed.
            TongueDiagDetailFragment.sPendingFragment.deleteRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
