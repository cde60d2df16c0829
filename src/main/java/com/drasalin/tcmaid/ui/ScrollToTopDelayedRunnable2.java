/*
 * Returns the owner's detailScrollView to the top. fullScroll(FOCUS_UP) moves focus up and may
 * scroll smoothly, and scrollTo(0, 0) sets the top position at once.
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollToTopDelayedRunnable2 implements Runnable {

    final PulseDiagDetailFragment owner;

    ScrollToTopDelayedRunnable2(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.detailScrollView.fullScroll(ScrollView.FOCUS_UP);
        owner.detailScrollView.scrollTo(0, 0);
    }
}
