/*
 * Holds a PulseDiagDetailFragment and calls its goToStart on a tap, the counterpart of
 * SixthButtonListener's goToEnd.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the owner's goToStart.
 */
class ThirdButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    ThirdButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.goToStart();
    }
}
