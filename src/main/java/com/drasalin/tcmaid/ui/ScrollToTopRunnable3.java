/*
 * Runnable that moves the owner's detailScrollView to the top, pairing fullScroll(FOCUS_UP) for
 * focus with scrollTo(0, 0) for an immediate position.
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollToTopRunnable3 implements Runnable {

    final PulseDiagDetailFragment owner;

    ScrollToTopRunnable3(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.detailScrollView.fullScroll(ScrollView.FOCUS_UP);
        owner.detailScrollView.scrollTo(0, 0);
    }
}
