/*
 * Cancel-button handler for the browse search dialog. It tells the active list fragment that the
 * search was closed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class BrowseSearchDialogCancelListener implements DialogInterface.OnClickListener {
    BrowseSearchDialogCancelListener(final BrowseSearchDialogFragment owner) {
        this.owner = owner;
    }

    final BrowseSearchDialogFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception from onSearchClosed is printed, including one from a null active fragment,
        // so the removal below still runs.
        try {
            TongueDiagListFragment.activeFragment.onSearchClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
