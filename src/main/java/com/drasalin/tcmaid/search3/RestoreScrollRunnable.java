/*
 * Scrolls the owner's list view back to listPosition, with itemOffset pixels from the top.
 * Stale-cursor and illegal-state errors are ignored, leaving the list where it is.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class RestoreScrollRunnable implements Runnable {
    final HerbListFragment owner;

    RestoreScrollRunnable(HerbListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemOffset);
        } catch (StaleDataException e) {
        } catch (IllegalStateException e) {
        }
    }

}
