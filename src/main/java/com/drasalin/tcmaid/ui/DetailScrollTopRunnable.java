/*
 * Returns detailScroll to the top. fullScroll(FOCUS_UP) also moves focus toward the topmost
 * focusable view before the exact reset below.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailScrollTopRunnable implements Runnable {
    final HerbDetailFragment herbDetailFragment;

    DetailScrollTopRunnable(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void run() {
        // scrollTo(0, 0) then pins the view exactly at the origin.
        this.herbDetailFragment.detailScroll.fullScroll(View.FOCUS_UP);
        this.herbDetailFragment.detailScroll.scrollTo(0, 0);
    }
}
