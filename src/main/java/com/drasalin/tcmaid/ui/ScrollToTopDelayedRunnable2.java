package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

/**
 * Scrolls the detail view back to the top.
 */
class ScrollToTopDelayedRunnable2 implements Runnable {

    final PulseDiagDetailFragment editor;

    ScrollToTopDelayedRunnable2(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // fullScroll animates and moves focus, and the scrollTo below jumps straight to 0,0.
        editor.detailScrollView.fullScroll(ScrollView.FOCUS_UP);
        editor.detailScrollView.scrollTo(0, 0);
    }
}
