package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the display all adjacent points setting on the settings screen.
 */
class DisplayAllAdjacentClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayAllAdjacentClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onDisplayAllAdjacentToggled sees the new state.
        owner.displayAllAdjacentCheck.setChecked(!owner.displayAllAdjacentCheck.isChecked());
        owner.onDisplayAllAdjacentToggled();
    }
}
