package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Runs the search-list fragment's fourth action when its view is
 * clicked.</p>
 */
class FourthActionClickListener3 implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the action button
     */
    FourthActionClickListener3(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Down arrow: the next protocol (goToNext).
     */
    @Override
    public void onClick(View view) {
        owner.goToNext();
    }
}
