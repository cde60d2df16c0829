/*
 * Handles the yes button of ConfirmDialogFragment3. It calls deleteScalp on the static
 * ScalpDetailFragment.activeFragment and prints any exception, including one from a null
 * reference, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmYesClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment3 owner;

    ConfirmYesClickListener(ConfirmDialogFragment3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            ScalpDetailFragment.activeFragment.deleteScalp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
