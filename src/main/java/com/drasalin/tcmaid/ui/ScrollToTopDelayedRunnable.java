/*
 * Runnable that returns the EditorFragment's detailScroll view to its top when run.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ScrollToTopDelayedRunnable implements Runnable
{
    final EditorFragment owner;

    ScrollToTopDelayedRunnable(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        // Scroll back to the top.
        owner.detailScroll.fullScroll(View.FOCUS_UP);
        // fullScroll moves focus and may scroll smoothly; scrollTo(0, 0) then sets the top
        // position at once.
        owner.detailScroll.scrollTo(0, 0);
    }
}
