/*
 * Scrolls the fragment's list back to a saved place: listPosition is the row, and itemPosition is
 * its pixel offset from the list's top edge.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

// runnable for restoring the saved selection state
class RestoreSelectionRunnable implements Runnable {
    final FormulasLinearFragment fragment;

    RestoreSelectionRunnable(FormulasLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // StaleDataException and IllegalStateException are swallowed, so a restore that runs
            // after the list data has become unusable does nothing.
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException e) {
        } catch (java.lang.IllegalStateException e) { }
    }
}
