/*
 * No-button handler for ConfirmDialogFragment6 that notifies the static pending fragment and then
 * removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmNoClickListener2 implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment6 owner;
    ConfirmNoClickListener2(ConfirmDialogFragment6 owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Let the pending fragment know the dialog was dismissed
        try {
            // If sPendingFragment is null or the call throws, the exception is printed and the
            // dialog is still removed.
            TongueDiagDetailFragment.sPendingFragment.onDialogDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
