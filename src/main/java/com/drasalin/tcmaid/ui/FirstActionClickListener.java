/*
 * Forwards any click to the fragment's goFirst; which view was clicked is not consulted.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FirstActionClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    FirstActionClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.goFirst();
    }
}
