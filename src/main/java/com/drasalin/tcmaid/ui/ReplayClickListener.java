/*
 * View click handler that forwards every click to owner.pickAltImage() on the PointDetailFragment
 * it holds.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {

    final PointDetailFragment owner;

    ReplayClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.pickAltImage();
    }

}
