/*
 * Runnable that scrolls the fragment's list view back to a saved row position and pixel offset
 * from the top.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable6 implements java.lang.Runnable
{
    final DiagnosisLinearListFragment fragment;

    RestoreSelectionRunnable6(DiagnosisLinearListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // If the list data has gone stale or the view is in an illegal state when this runs, the
        // scroll restore is skipped silently.
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException | IllegalStateException ignored) {}
    }
}
