package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the point dot colour setting on the settings screen.
 */
class PointDotColorClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PointDotColorClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onPointDotColorToggled sees the new state.
        owner.pointDotColorCheck.setChecked(!owner.pointDotColorCheck.isChecked());
        owner.onPointDotColorToggled();
    }
}
