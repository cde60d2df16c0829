package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the warm herb colour from the settings screen.
 */
class WarmHerbColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    WarmHerbColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showWarmHerbColorPicker();
    }
}
