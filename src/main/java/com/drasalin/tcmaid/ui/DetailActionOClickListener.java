/*
 * Forwards any click on its view to the fragment's toggleFavorite; which view was clicked is
 * ignored.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailActionOClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailActionOClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.toggleFavorite();
    }
}
