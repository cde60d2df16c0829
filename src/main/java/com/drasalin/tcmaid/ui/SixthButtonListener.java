/*
 * Holds a PulseDiagDetailFragment and calls its goToEnd on a tap, the counterpart of
 * ThirdButtonListener's goToStart.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the owner's goToEnd.
 */
class SixthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    SixthButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        owner.goToEnd();
    }
}
