/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's popBackStack
 * method and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FirstActionClickListener2 implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    FirstActionClickListener2(TongueDiagDetailFragment owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        owner.popBackStack();
    }
}
