package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

/**
 * Scrolls the detail view back to the top.
 */
class ScrollToTopRunnable3 implements Runnable {

    final PulseDiagDetailFragment editor;

    ScrollToTopRunnable3(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // fullScroll animates toward the top and moves focus there; the scrollTo below places the
        // view at 0,0 at once.
        editor.detailScrollView.fullScroll(ScrollView.FOCUS_UP);
        editor.detailScrollView.scrollTo(0, 0);
    }
}
