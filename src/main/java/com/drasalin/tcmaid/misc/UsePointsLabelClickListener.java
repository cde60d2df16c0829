package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the points label setting on the settings screen.
 */
class UsePointsLabelClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    UsePointsLabelClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onPointsLabelToggled sees the new state.
        owner.usePointsLabelCheck.setChecked(!owner.usePointsLabelCheck.isChecked());
        owner.onPointsLabelToggled();
    }
}
