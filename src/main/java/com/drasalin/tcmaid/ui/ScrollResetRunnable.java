package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollResetRunnable implements Runnable {


    final PointDetailFragment reader;

    ScrollResetRunnable(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void run() {

        // fullScroll also moves focus to the top view. scrollTo then pins both offsets at zero.
        reader.detailScroll.fullScroll(ScrollView.FOCUS_UP);
        reader.detailScroll.scrollTo(0, 0);
    }

}
