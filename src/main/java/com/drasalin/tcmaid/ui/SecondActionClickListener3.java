package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Runs the search-list fragment's second action when its view is
 * clicked.</p>
 */
class SecondActionClickListener3 implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the action button
     */
    SecondActionClickListener3(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Rewind button: the first protocol (goToFirst).
     */
    @Override
    public void onClick(View view) {
        owner.goToFirst();
    }
}
