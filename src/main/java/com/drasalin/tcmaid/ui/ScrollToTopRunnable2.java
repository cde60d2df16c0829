package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollToTopRunnable2 implements Runnable {
    final PointDetailFragment reader;

    ScrollToTopRunnable2(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void run() {

        // Scroll to the top of the layout

        reader.detailScroll.fullScroll(ScrollView.FOCUS_UP);
        reader.detailScroll.scrollTo(0, 0);
    }

}
