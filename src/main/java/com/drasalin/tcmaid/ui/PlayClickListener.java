/*
 * View click handler that forwards every click to owner.navigateFirst() on the stored
 * PointDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    PlayClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.navigateFirst();
    }

}
