/*
 * Restores the owner's list scroll by placing item listPosition itemOffset pixels below the top
 * edge of the list view.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class BrowseFragmentScrollRunnable implements Runnable {
    BrowseFragmentScrollRunnable(final TongueDiagListFragment owner) {
        this.owner = owner;
    }

    final TongueDiagListFragment owner;

    @Override
    public void run() {
        // Stale cursor data or an illegal state at run time is ignored, and the list stays where
        // it is.
        try {
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemOffset);
        } catch (StaleDataException | IllegalStateException e) {
        }
    }
}
