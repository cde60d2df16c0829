package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Handles the "yes" answer of {@link ConfirmDialogFragment7}.</p>
 */
class ConfirmPositiveListener implements DialogInterface.OnClickListener {

    /** Dialog to dismiss. */
    final ConfirmDialogFragment7 dialog;

    /**
     * Captures the dialog so it can be dismissed.
     *
     * @param dialog dialog owning this listener
     */
    ConfirmPositiveListener(ConfirmDialogFragment7 dialog) {
        this.dialog = dialog;
    }

    /**
     * Deletes the record through the host fragment and dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // A failed delete, including one from a null sInstance, is printed so the dialog is
            // still removed below.
            TungDetailFragment.sInstance.deleteRecord();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Removal runs after the delete attempt whatever its outcome.
        FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
        ft.remove(dialog);
        ft.commit();
    }
}
