package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the cold herb colour from the settings screen.
 */
class ColdHerbColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ColdHerbColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showColdHerbColorPicker();
    }
}
