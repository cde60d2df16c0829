package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * A click is forwarded to toggleTags. The view argument is ignored.
 */
class RewindClickListener implements View.OnClickListener {
    final PointDetailFragment reader;

    RewindClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toggleTags();
    }

}
