package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Runs the list search when the dialog's positive button is
 * tapped.</p>
 */
class ListSearchClickListener implements DialogInterface.OnClickListener {

    /** Dialog to dismiss. */
    final ListSearchDialogFragment dialog;

    /**
     * Captures the dialog so it can be dismissed after the search runs.
     *
     * @param dialog dialog owning this listener
     */
    ListSearchClickListener(ListSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Searches with the dialog's entered phrase and dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // The phrase is trimmed first, so blank input reaches search as "". Any exception is
            // printed and swallowed.
            SearchListFragment.activeFragment.performSearch(dialog.searchInput.getInputText().toString().trim());
        } catch (Exception ex) {
            // We did not call the search method successfully.
            ex.printStackTrace();
        }

        // Make the dialog fragment disappear.
        FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
        // This runs whether or not the search call above succeeded.
        ft.remove(dialog);
        ft.commit();
    }
}
