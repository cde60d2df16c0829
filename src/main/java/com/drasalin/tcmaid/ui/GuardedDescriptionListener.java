package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener for the description action that is ignored
 * while the search-list fragment is locked.</p>
 */
class GuardedDescriptionListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the description button
     */
    GuardedDescriptionListener(SearchListFragment owner) {
        // Only a double click acts. It shows the description when owner.locked is false, and
        // otherwise the click is discarded.
        this.owner = owner;
    }

    /**
     * Single clicks do nothing.
     */
    @Override
    public void onSingleClick(View v) {
    }

    /**
     * Shows the selected record description when not locked.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.locked)
            owner.showDescription();
    }
}
