package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Runs the cancel handling of {@link TungDetailFragment} and closes the
 * search dialog.</p>
 */
class SearchCancelListener5 implements DialogInterface.OnClickListener {

    /** Dialog to dismiss. */
    final SearchDialogFragment7 dialog;

    /**
     * Captures the dialog being dismissed.
     *
     * @param dialog dialog owning this listener
     */
    SearchCancelListener5(SearchDialogFragment7 dialog) {
        this.dialog = dialog;
    }

    /**
     * Notifies the host fragment and dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // A failure here, including a null sInstance, is only printed, so the dialog below is
            // still removed.
            TungDetailFragment.sInstance.onSearchCancelled();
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
