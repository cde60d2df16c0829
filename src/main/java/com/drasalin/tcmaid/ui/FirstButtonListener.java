package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a toolbar tap to the owner's goHome.
 */
class FirstButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment owner;

    FirstButtonListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.goHome();
    }
}
