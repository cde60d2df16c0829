package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

/**
 * A runnable class that restores the saved selection in the list.
 */
class SelectionRestorer2 implements Runnable {
    /**
     * The fragment whose list position is restored.
     */
    final ScalpListFragment owner;

    /**
     * Instantiates a new selection restorer.
     *
     * @param owner the list fragment class (used for list view)
     */
    SelectionRestorer2(final ScalpListFragment owner) {
        this.owner = owner;
    }

    /**
     * Run.
     */
    @Override
    public void run() {
        try {
            // The position and offset come from saved state or a tap, and are both 0 by default,
            // which means the top. Exceptions are ignored because this runs late, when the list
            // may already be stale.
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemOffset);
        } catch (StaleDataException | IllegalStateException staleDataException) {
            // Ignore
        }
    }
}
