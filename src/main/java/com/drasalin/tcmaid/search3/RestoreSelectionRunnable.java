/*
 * Scrolls the results list so row listPosition sits itemPosition pixels below the list's top. The
 * scroll is skipped when the list data is stale or the view's state forbids it.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class RestoreSelectionRunnable implements Runnable {
    final private ResultsFragment owner;

    RestoreSelectionRunnable( ResultsFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemPosition);
        } catch (StaleDataException | IllegalStateException ignored ){

        }
    }
}
