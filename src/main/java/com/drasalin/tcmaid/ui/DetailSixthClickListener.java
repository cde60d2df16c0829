/*
 * Click handler that forwards every tap to the owning TungDetailFragment's toggleTagMode method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailSixthClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailSixthClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.toggleTagMode();
    }
}
