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
     * Home button: back to the top of the stack (popToHome).
     */
    @Override
    public void onClick(View view) {
        owner.popToHome();
    }
}
