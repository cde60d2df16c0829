/*
 * Click handler that forwards every tap to the owning TongueDiagDetailFragment's pickImage method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SecondActionClickListener2 implements View.OnClickListener {
    final TongueDiagDetailFragment owner;
    SecondActionClickListener2(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.pickImage();
    }
}
