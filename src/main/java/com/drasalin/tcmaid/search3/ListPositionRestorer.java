package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

/*
 *  Restores the list's scroll position. Stale data and illegal state errors
 *  raised by setSelectionFromTop are ignored.
 */
class ListPositionRestorer implements Runnable {
    /**
     * The fields position and offset are read when run, not when built, so the latest saved values
     * are applied.
     */
    final FormulaCategoryListFragment owner;

    ListPositionRestorer(FormulaCategoryListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        try {
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemOffset);
        } catch (StaleDataException e) {
            // do nothing
        } catch (IllegalStateException e) {
            // do nothing
        }
    }
}
