package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the point name display mode from the settings screen.
 */
class PointNameModeClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PointNameModeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showPointOrderDialog();
    }
}
