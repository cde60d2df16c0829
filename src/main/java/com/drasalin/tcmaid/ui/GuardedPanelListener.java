package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener for the panel action that is ignored while the
 * search-list fragment is locked.</p>
 */
class GuardedPanelListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the panel button
     */
    GuardedPanelListener(SearchListFragment owner) {
        // Single clicks are ignored. A double click shows the panel only while owner.locked is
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
     * Shows the selected record panel when not locked.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.locked)
            owner.showPanel();
    }
}
