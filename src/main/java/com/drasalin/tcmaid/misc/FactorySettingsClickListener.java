package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the factory herb colours from the settings screen.
 */
class FactorySettingsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    FactorySettingsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.resetColorDefaults();
    }
}
