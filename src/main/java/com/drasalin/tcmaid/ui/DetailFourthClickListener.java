/*
 * Click handler that forwards every tap to the owning TungDetailFragment's forwardToEnd method and
 * ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailFourthClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailFourthClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.forwardToEnd();
    }
}
