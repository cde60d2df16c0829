package com.drasalin.tcmaid.ui;

import android.view.View;

// Scrolls the detail scroll view back to the top.
class ListScrollToTopRunnable implements Runnable {
    final TongueDiagDetailFragment fragment;
    ListScrollToTopRunnable(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        fragment.scrollView.fullScroll(View.FOCUS_UP);
        // fullScroll may animate or move focus; scrollTo fixes the position at exactly 0,0 at
        // once.
        fragment.scrollView.scrollTo(0, 0);
    }
}
