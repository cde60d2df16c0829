/*
 * Restores the owner's list scroll by placing item listPosition itemOffset pixels below the top
 * edge of the list view.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class DetailFragmentScrollRunnable implements Runnable {
    DetailFragmentScrollRunnable(final TungListFragment owner) {
        this.owner = owner;
    }

    final TungListFragment owner;

    @Override
    public void run() {
        // Stale cursor data or an illegal state is ignored, and the list stays where it is.
        try {
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemOffset);
        } catch (StaleDataException | IllegalStateException e) {
        }
    }
}
