package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the point names setting on the settings screen.
 */
class PointNamesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PointNamesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onPointNamesToggled sees the new state.
        owner.pointNamesCheck.setChecked(!owner.pointNamesCheck.isChecked());
        owner.onPointNamesToggled();
    }
}
