/*
 * Holds the PulseDiagDetailFragment and calls its goToNext, the same call ItemGestureListener
 * makes for a right-to-left swipe.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the owner's goToNext.
 */
class FifthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    FifthButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.goToNext();
    }
}
