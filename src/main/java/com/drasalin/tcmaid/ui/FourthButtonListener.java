/*
 * Holds the PulseDiagDetailFragment and calls its goToPrevious, the same call ItemGestureListener
 * makes for a left-to-right swipe.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the owner's goToPrevious.
 */
class FourthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    FourthButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.goToPrevious();
    }
}
