package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the coloured herbs setting on the settings screen.
 */
class ColoredHerbsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ColoredHerbsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onColoredHerbsToggled sees the new state.
        owner.coloredHerbsCheck.setChecked(!owner.coloredHerbsCheck.isChecked());
        owner.onColoredHerbsToggled();
    }
}
