package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Runs the search-list fragment's third action when its view is
 * clicked.</p>
 */
class ThirdActionClickListener3 implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the action button
     */
    ThirdActionClickListener3(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Up arrow: the previous protocol (goToPrevious).
     */
    @Override
    public void onClick(View view) {
        owner.goToPrevious();
    }
}
