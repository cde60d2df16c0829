package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Chinese Master Tung list setting on the settings screen.
 */
class ChineseTungListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ChineseTungListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onChineseTungListToggled sees the new state.
        owner.showChineseTungListCheck.setChecked(!owner.showChineseTungListCheck.isChecked());
        owner.onChineseTungListToggled();
    }
}
