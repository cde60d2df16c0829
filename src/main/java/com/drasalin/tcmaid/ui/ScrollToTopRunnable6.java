package com.drasalin.tcmaid.ui;

import android.view.View;

// Scrolls the detail scroll view back to the top.
class ScrollToTopRunnable6 implements Runnable {
    final NutritionDetailFragment fragment;
    ScrollToTopRunnable6(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        fragment.detailScroll.fullScroll(View.FOCUS_UP);
        // fullScroll may animate or move focus; scrollTo fixes the position at exactly 0,0 at
        // once.
        fragment.detailScroll.scrollTo(0, 0);
    }
}
