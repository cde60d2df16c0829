package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class ScrollRestoreRunnable implements Runnable {
    final HerbCategoryLinearFragment fragment;

    ScrollRestoreRunnable(HerbCategoryLinearFragment fragment) {
        this.fragment = fragment;
    }

    // Restore the previous scroll position of the list
    @Override
    public void run() {
        try {
            // listPosition is the first visible row and itemOffset is its pixel offset from the
            // list's top edge, as setSelectionFromTop expects.
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemOffset);
        } catch (StaleDataException | IllegalStateException ex) {
            // the list is not ready; leave the position as it is
        }
    }
}
