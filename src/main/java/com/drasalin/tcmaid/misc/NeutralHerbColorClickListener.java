package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the neutral herb colour from the settings screen.
 */
class NeutralHerbColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    NeutralHerbColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showNeutralHerbColorPicker();
    }
}
