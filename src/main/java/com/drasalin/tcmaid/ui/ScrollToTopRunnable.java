/*
 * Runnable that returns the DictionaryListFragment's scrollView to its top when run.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ScrollToTopRunnable implements Runnable
{
    final DictionaryListFragment owner;

    ScrollToTopRunnable(DictionaryListFragment owner)
    {
        this.owner = owner;
    }
    
    public void run()
    {
        // Scroll back to the top.
        owner.scrollView.fullScroll(View.FOCUS_UP);
        // fullScroll moves focus and may scroll smoothly; scrollTo(0, 0) then sets the top
        // position at once.
        owner.scrollView.scrollTo(0, 0);
    }
}
