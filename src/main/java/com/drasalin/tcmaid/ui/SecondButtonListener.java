/*
 * Holds a PulseDiagDetailFragment and calls its toggleAltImage on a tap; the tapped view is
 * ignored, so one instance can serve several views.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the owner's toggleAltImage.
 */
class SecondButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    SecondButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.toggleAltImage();
    }
}
