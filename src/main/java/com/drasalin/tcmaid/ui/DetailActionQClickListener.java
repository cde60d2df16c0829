/*
 * Forwards any click on its view to the fragment's pickImage; which view was clicked is ignored.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailActionQClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailActionQClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.pickImage();
    }
}
