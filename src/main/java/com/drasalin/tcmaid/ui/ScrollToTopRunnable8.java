package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * <p>Scrolls the search-list fragment's scroll view back to the top.</p>
 */
class ScrollToTopRunnable8 implements Runnable {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment containing the scroll view
     */
    ScrollToTopRunnable8(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Scrolls the results view to its top-left corner.
     */
    @Override
    public void run() {
        // fullScroll moves to the top vertically. scrollTo(0,0) then also pins the horizontal
        // offset at 0.
        owner.scrollView.fullScroll(View.FOCUS_UP);
        owner.scrollView.scrollTo(0,0);
    }
}
