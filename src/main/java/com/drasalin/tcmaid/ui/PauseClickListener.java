package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to navigatePrevious. The view argument is ignored.
 */
class PauseClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    PauseClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.navigatePrevious();
    }

}
