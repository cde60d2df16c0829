/*
 * Runnable that scrolls fragment.listView back to row listPosition, placed itemPosition from the
 * top. It ignores StaleDataException and IllegalStateException thrown while doing so.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class CategoryScrollRestorer implements Runnable {
    final CategoryFragment fragment;

    CategoryScrollRestorer(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void run() {
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException | IllegalStateException e) { }
    }
}
