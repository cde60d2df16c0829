package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Runs the search-list fragment's first action when its view is
 * clicked.</p>
 */
class FirstActionClickListener3 implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the action button
     */
    FirstActionClickListener3(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Performs the first action.
     */
    @Override
    public void onClick(View view) {
        // This listener itself does not check owner.locked, so any lock rule belongs in
        // performFirstAction.
        owner.performFirstAction();
    }
}
