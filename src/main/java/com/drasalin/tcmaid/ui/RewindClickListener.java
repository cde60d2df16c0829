/*
 * View click handler that forwards every click to owner.toggleTags() on the stored
 * PointDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class RewindClickListener implements View.OnClickListener {
    final PointDetailFragment owner;

    RewindClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.toggleTags();
    }

}
