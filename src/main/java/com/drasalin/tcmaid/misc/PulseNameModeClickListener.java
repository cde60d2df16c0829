package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the pulse name display mode from the settings screen.
 */
class PulseNameModeClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PulseNameModeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showPulseOrderDialog();
    }
}
