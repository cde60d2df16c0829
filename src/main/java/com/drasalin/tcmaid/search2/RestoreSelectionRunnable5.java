/*
 * Runnable that scrolls the fragment's list back to its saved listPosition, placed itemOffset
 * pixels from the top, and ignores stale-data and illegal-state failures.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable5 implements Runnable {

    final LinearTungFragment fragment;

    RestoreSelectionRunnable5(LinearTungFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void run() {
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemOffset);
        } catch (StaleDataException | IllegalStateException ignored) {
        }
    }
}
