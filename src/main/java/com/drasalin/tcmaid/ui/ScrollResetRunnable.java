/*
 * Moves owner.detailScroll to the very top, first with fullScroll(FOCUS_UP) and then with
 * scrollTo(0, 0). It touches a view, so it must run on the UI thread.
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollResetRunnable implements Runnable {


    final PointDetailFragment owner;

    ScrollResetRunnable(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.detailScroll.fullScroll(ScrollView.FOCUS_UP);
        owner.detailScroll.scrollTo(0, 0);
    }

}
