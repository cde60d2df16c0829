/*
 * Scrolls the owner's points list back to listPosition, with itemOffset pixels from the top.
 * Stale-cursor and illegal-state errors are ignored, leaving the list unchanged.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class RestoreScrollRunnableAlt implements Runnable {
    final PointsListFragment owner;

    RestoreScrollRunnableAlt(PointsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.pointsList.setSelectionFromTop(owner.listPosition, owner.itemOffset);
        } catch (StaleDataException e) {
        } catch (IllegalStateException e) {
        }
    }

}
