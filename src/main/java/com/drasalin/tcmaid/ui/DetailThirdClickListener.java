/*
 * Click handler that forwards every tap to the owning TungDetailFragment's moveDown method and
 * ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailThirdClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailThirdClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.moveDown();
    }
    }
