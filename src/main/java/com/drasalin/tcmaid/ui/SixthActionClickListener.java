/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's goToLast method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SixthActionClickListener implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    SixthActionClickListener(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.goToLast();
    }
}
