package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the cool herb colour from the settings screen.
 */
class CoolHerbColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CoolHerbColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showCoolHerbColorPicker();
    }
}
