package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to navigateLast. The view argument is ignored.
 */
class NextClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    NextClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.navigateLast();
    }

}
