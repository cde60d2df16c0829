/*
 * Handles the search dialog's cancel button: it tells the active list fragment that the search was
 * dismissed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CancelSearchListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment4 dialog;

    CancelSearchListener(SearchDialogFragment4 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            ScalpListFragment.activeInstance.onSearchDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the dialog still closes when the notification throws.
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }

    ;
};
