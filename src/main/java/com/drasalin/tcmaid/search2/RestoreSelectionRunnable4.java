/*
 * Scrolls the fragment's list to its saved first row and pixel offset, ignoring the stale-data and
 * illegal-state errors that can occur if the list's data changed before this delayed call runs.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable4 implements Runnable {
    final NutritionCategoryFragment fragment;

    RestoreSelectionRunnable4(NutritionCategoryFragment acuPointsListFragment) {
        this.fragment = acuPointsListFragment;
    }

    @Override
    public void run() {
        try {
            this.fragment.listView.setSelectionFromTop(this.fragment.listPosition, this.fragment.itemTop);
        } catch (StaleDataException e) {
        } catch (IllegalStateException e2) {
        }
    }
}
