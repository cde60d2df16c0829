package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Cancels the search in {@link SearchListFragment} and closes the
 * search dialog.</p>
 */
class ListSearchCancelListener implements DialogInterface.OnClickListener {

    /** Dialog to dismiss. */
    final ListSearchDialogFragment dialog;

    /**
     * Captures the dialog being dismissed.
     *
     * @param dialog dialog owning this listener
     */
    ListSearchCancelListener(ListSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancels the search and dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // A failure here, including a null activeFragment, is only printed, so the dialog below is
            // still removed.
            SearchListFragment.activeFragment.onDialogCancelled();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog is removed through its fragment manager so the DialogFragment does not come
        // back after recreation.
        FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
        ft.remove(dialog);
        ft.commit();
    }
}
