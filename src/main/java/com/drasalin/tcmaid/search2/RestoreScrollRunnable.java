package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

/**
 * Restores the list to the saved row and pixel offset.
 */
class RestoreScrollRunnable implements Runnable {
    final LinearPointsFragment fragment;

    RestoreScrollRunnable(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void run() {
        // Cursor errors are swallowed, so a closed or changed list simply keeps its current
        // scroll.
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException exception) {
            // Cursor data is no longer valid - ignore
        } catch (IllegalStateException e) {
            // Cursor has been closed already - ignore
        }
    }
}
