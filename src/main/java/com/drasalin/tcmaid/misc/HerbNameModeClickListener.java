package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the herb name display mode from the settings screen.
 */
class HerbNameModeClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    HerbNameModeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showHerbOrderDialog();
    }
}
