/*
 * Cancel button for the search dialog: it tells the active BaseFragment that the search was
 * dismissed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener
{
    final SearchDialogFragment dialog;

    SearchCancelListener(SearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A failure in the dismiss callback is only printed, so the dialog is still removed below.
        try {
            BaseFragment.activeInstance.onSearchDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }

}
