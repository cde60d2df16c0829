package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Runs the search-list fragment's fifth action when its view is
 * clicked.</p>
 */
class FifthActionClickListener2 implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the action button
     */
    FifthActionClickListener2(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Forward button: the last protocol (goToLast).
     */
    @Override
    public void onClick(View view) {
        owner.goToLast();
    }
}
