/*
 * Runnable that scrolls the ScalpDetailFragment's scrollView to the top with fullScroll(FOCUS_UP)
 * and scrollTo(0,0).
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollToTopTask implements Runnable {

    final ScalpDetailFragment owner;

    ScrollToTopTask(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollView.fullScroll(ScrollView.FOCUS_UP);
        owner.scrollView.scrollTo(0,0);
    }
}
