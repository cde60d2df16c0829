/*
 * Click handler that forwards every tap to the owning TungDetailFragment's rewindToStart method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailFirstClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailFirstClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.rewindToStart();
    }
}
