package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to toggleFavorite. The view argument is ignored.
 */
class PrevClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    PrevClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toggleFavorite();
    }

}
