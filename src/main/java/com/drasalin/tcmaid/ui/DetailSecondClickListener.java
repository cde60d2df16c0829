/*
 * Click handler that forwards every tap to the owning TungDetailFragment's moveUp method and
 * ignores the view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailSecondClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailSecondClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.moveUp();
    }
}
