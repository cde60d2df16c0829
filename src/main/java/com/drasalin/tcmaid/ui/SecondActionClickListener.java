/*
 * Forwards any click to the fragment's goPrevious; which view was clicked is not consulted.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SecondActionClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    SecondActionClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.goPrevious();
    }
}
