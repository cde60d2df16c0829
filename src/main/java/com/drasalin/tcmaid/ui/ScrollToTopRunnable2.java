/*
 * Moves owner.detailScroll to the top with fullScroll and then an exact scrollTo(0, 0). As a view
 * operation, it must be posted to the UI thread.
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollToTopRunnable2 implements Runnable {
    final PointDetailFragment owner;

    ScrollToTopRunnable2(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Scroll to the top of the layout

        owner.detailScroll.fullScroll(ScrollView.FOCUS_UP);
        owner.detailScroll.scrollTo(0, 0);
    }

}
