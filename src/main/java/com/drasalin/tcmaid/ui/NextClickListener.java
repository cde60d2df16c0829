/*
 * View click handler that forwards every click to owner.navigateLast() on the PointDetailFragment
 * it was given.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    NextClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.navigateLast();
    }

}
