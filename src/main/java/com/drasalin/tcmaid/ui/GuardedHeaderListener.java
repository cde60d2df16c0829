package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener for the header action that is ignored while the
 * search-list fragment is locked.</p>
 */
class GuardedHeaderListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the header button
     */
    GuardedHeaderListener(SearchListFragment owner) {
        // Single clicks do nothing. A double click shows the header only while owner.locked is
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
     * Shows the selected record header when not locked.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.locked)
            owner.showHeader();
    }
}
