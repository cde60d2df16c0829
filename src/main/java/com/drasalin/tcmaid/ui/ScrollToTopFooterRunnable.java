/*
 * Scrolls the owner's scrollView to its top, first with fullScroll toward FOCUS_UP and then by an
 * explicit scrollTo(0, 0).
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ScrollToTopFooterRunnable implements Runnable {
    final TungDetailFragment owner;
    ScrollToTopFooterRunnable(TungDetailFragment owner) { this.owner = owner; }
    @Override public void run() {
        owner.scrollView.fullScroll(View.FOCUS_UP);
        owner.scrollView.scrollTo(0,0);
    }
}
