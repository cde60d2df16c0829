/*
 * Posted by the fragment 200 ms after each load to scroll the list back to the saved first visible
 * row and its pixel offset, ignoring stale-data or illegal-state failures during that call.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable7 implements Runnable {
    final LinearSixStagesFragment fragment;

    RestoreSelectionRunnable7(LinearSixStagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemOffset);
        } catch (StaleDataException | IllegalStateException ignored) {
        }
    }
}
