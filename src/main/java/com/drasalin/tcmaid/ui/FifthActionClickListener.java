/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's goToNext method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FifthActionClickListener implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    FifthActionClickListener(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.goToNext();
    }
}
