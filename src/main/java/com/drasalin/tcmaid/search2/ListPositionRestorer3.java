package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

/**
 * Runs after a delay, so the list may have changed meanwhile. On those errors the scroll position
 * is left unchanged.
 */
class ListPositionRestorer3 implements Runnable {

    final LinearTongueDiagFragment owner;

    ListPositionRestorer3(final LinearTongueDiagFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemPosition);
        }
        catch (StaleDataException ignored) {
            // the list data may no longer be valid
        }
        catch (IllegalStateException ignored) {
            // the list may no longer be in a usable state
        }
    }
}
