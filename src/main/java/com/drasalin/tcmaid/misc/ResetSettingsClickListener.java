package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the settings table reset from the settings screen.
 */
class ResetSettingsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ResetSettingsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmResetSettings();
    }
}
