/*
 * View click handler that forwards every click to owner.toggleFavorite() on the
 * PointDetailFragment it was given.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    PrevClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.toggleFavorite();
    }

}
