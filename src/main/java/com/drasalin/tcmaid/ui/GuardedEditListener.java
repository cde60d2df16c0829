package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener for the Edit action that is ignored while the
 * search-list fragment is locked.</p>
 */
class GuardedEditListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the Edit button
     */
    GuardedEditListener(SearchListFragment owner) {
        // Single clicks are ignored. A double click starts editing only while owner.locked is
        // false, and is dropped otherwise.
        this.owner = owner;
    }

    /**
     * Single clicks do nothing.
     */
    @Override
    public void onSingleClick(View v) {
    }

    /**
     * Starts editing the selected record when not locked.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.locked)
            owner.startEdit();
    }
}
