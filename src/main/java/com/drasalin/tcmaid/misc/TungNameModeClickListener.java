package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the Master Tung name display mode from the settings screen.
 */
class TungNameModeClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TungNameModeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showTungOrderDialog();
    }
}
