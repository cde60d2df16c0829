/*
 * Runnable that moves the ReaderFragment's scrollView to the top: fullScroll with FOCUS_UP, then
 * scrollTo(0, 0) for the exact offset.
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ReaderScrollToTopRunnable implements Runnable {

    final ReaderFragment owner;

    ReaderScrollToTopRunnable(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollView.fullScroll(ScrollView.FOCUS_UP);
        owner.scrollView.scrollTo(0, 0);
    }
}
