/*
 * Search-button handler: passes the trimmed text of the owner's input to the active list
 * fragment's startSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class BrowseSearchDialogSearchListener implements DialogInterface.OnClickListener {
    BrowseSearchDialogSearchListener(final BrowseSearchDialogFragment owner) {
        this.owner = owner;
    }

    final BrowseSearchDialogFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exceptions from startSearch are printed rather than thrown, so the dialog is still
        // removed.
        try {
            TongueDiagListFragment.activeFragment.startSearch(owner.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
