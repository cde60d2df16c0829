/*
 * Forwards any click to the fragment's goLast; which view was clicked is not consulted.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FourthActionClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    FourthActionClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.goLast();
    }
}
