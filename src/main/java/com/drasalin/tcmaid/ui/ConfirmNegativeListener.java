package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Handles the "no" answer of {@link ConfirmDialogFragment7}.</p>
 */
class ConfirmNegativeListener implements DialogInterface.OnClickListener {

    /** Dialog to dismiss. */
    final ConfirmDialogFragment7 dialog;

    /**
     * Captures the dialog so it can be dismissed.
     *
     * @param dialog dialog owning this listener
     */
    ConfirmNegativeListener(ConfirmDialogFragment7 dialog) {
        this.dialog = dialog;
    }

    /**
     * Notifies the host fragment and dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // A failure in the host, including a null sInstance, is printed so that removal below
            // still runs.
            TungDetailFragment.sInstance.onConfirmCancelled();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog is removed after the callback whatever its outcome, through the fragment
        // manager that owns it.
        FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
        ft.remove(dialog);
        ft.commit();
    }
}
