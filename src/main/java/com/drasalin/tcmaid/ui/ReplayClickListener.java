package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to pickAltImage. The view argument is ignored.
 */
class ReplayClickListener implements View.OnClickListener {

    final PointDetailFragment reader;

    ReplayClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.pickAltImage();
    }

}
