/*
 * View click handler that forwards every click to owner.navigatePrevious() on the
 * PointDetailFragment it holds.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    PauseClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.navigatePrevious();
    }

}
