package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Scrolls the owner's scroll view to the top, using the same two steps as ScrollToTopRunnable.
 */
class ScrollToTopDelayedRunnable implements Runnable
{
    final DictionaryListFragment owner;

    ScrollToTopDelayedRunnable(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        // Scroll back to the top.
        owner.scrollView.fullScroll(View.FOCUS_UP);
        // fullScroll may scroll smoothly; scrollTo(0, 0) sets the final position at once.
        owner.scrollView.scrollTo(0, 0);
    }
}
