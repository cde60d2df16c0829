/*
 * Forwards any click to the fragment's goNext; which view was clicked is not consulted.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ThirdActionClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    ThirdActionClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.herbDetailFragment.goNext();
    }
}
