/*
 * Forwards any click on its view to the fragment's toggleRawImage; which view was clicked is
 * ignored.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailActionPClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailActionPClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.toggleRawImage();
    }
}
