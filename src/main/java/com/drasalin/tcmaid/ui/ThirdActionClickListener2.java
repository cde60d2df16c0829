/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's goToFirst method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ThirdActionClickListener2 implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    ThirdActionClickListener2(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.goToFirst();
    }
}
