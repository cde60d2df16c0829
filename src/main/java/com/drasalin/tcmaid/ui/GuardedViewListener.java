package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener for the View action that is ignored while the
 * search-list fragment is locked.</p>
 */
class GuardedViewListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the View button
     */
    GuardedViewListener(SearchListFragment owner) {
        // Single clicks are ignored. A double click views the record only while owner.locked is
        // false, and one made while locked is dropped.
        this.owner = owner;
    }

    /**
     * Single clicks do nothing.
     */
    @Override
    public void onSingleClick(View v) {
    }

    /**
     * Views the selected record when not locked.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.locked)
            owner.viewRecord();
    }
}
