/*
 * View click handler that forwards every click to owner.navigateNext() on the PointDetailFragment
 * it holds.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    StopClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.navigateNext();
    }

}
