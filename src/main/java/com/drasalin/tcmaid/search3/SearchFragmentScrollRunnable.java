/*
 * Restores the owner's list scroll by placing item listPosition itemPosition pixels below the top
 * edge of the list view.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class SearchFragmentScrollRunnable implements Runnable {
    SearchFragmentScrollRunnable(final NutritionListFragment owner) {
        this.owner = owner;
    }

    final NutritionListFragment owner;

    @Override
    public void run() {
        // Stale cursor data or an illegal state at run time is ignored, and the list stays where
        // it is.
        try {
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemPosition);
        } catch (StaleDataException | IllegalStateException e) {
        }
    }
}
