/*
 * Restores the list fragment's scroll position from its stored listPosition and itemOffset,
 * ignoring stale-data or illegal-state exceptions from the list view.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class ScrollRestoreRunnable implements Runnable {
    final HerbCategoryListFragment owner;

    ScrollRestoreRunnable(HerbCategoryListFragment fr_) { owner = fr_; }

    @Override
    public void run() {
        try {
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemOffset);
        }
        catch (StaleDataException | IllegalStateException exc)
        {
            // NO-OP
        }
    }
}
