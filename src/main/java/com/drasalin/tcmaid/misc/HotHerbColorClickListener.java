package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the hot herb colour from the settings screen.
 */
class HotHerbColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    HotHerbColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showHotHerbColorPicker();
    }
}
