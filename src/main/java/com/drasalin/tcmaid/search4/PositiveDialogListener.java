/*
 * Delete All handler: clears every saved search, refreshes the list in PreviousSearchFragment,
 * then removes the dialog fragment. Any exception stops the remaining steps in the try block and
 * is only printed.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.SearchHistory;

/*********************************************************************************************************************/
class PositiveDialogListener implements DialogInterface.OnClickListener {
    final DeleteDialogFragment owner;

    PositiveDialogListener(DeleteDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            PreviousSearchFragment.instance.deleteAllSearches();
            // Called with null text against the fragment's shared static database, after the
            // fragment's own deleteAllSearches.
            SearchHistory.deleteSearchesByText(null, PreviousSearchFragment.database);
            // The list is reloaded before the view state is updated, so the state is computed from
            // the emptied list.
            PreviousSearchFragment.instance.reloadSearchItems();
            PreviousSearchFragment.instance.updateViewState();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
