package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to navigateNext. The view argument is ignored.
 */
class StopClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    StopClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.navigateNext();
    }

}
