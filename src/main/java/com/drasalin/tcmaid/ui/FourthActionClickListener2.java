/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's goToPrevious
 * method and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FourthActionClickListener2 implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    FourthActionClickListener2(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.goToPrevious();
    }
}
