/*
 * Click handler that forwards every tap to the owning TungDetailFragment's pickAltImage method and
 * ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailSeventhClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailSeventhClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.pickAltImage();
    }
}
