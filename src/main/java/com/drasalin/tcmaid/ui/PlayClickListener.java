package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to navigateFirst. The view argument is ignored.
 */
class PlayClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    PlayClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.navigateFirst();
    }

}
