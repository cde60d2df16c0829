/*
 * Posted by WristAnkleFragment.showCursor to scroll the list back to the saved first visible row
 * and its pixel offset; errors from a stale or closed cursor are swallowed, so a late run cannot
 * crash.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreScrollRunnable3 implements Runnable {

    final WristAnkleFragment fragment;

    RestoreScrollRunnable3(WristAnkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException ignored) {

        } catch (IllegalStateException ignored) {

        }
    }
}
