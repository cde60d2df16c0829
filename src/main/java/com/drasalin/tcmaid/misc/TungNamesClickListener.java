package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Master Tung names setting on the settings screen.
 */
class TungNamesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TungNamesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onTungNamesToggled sees the new state.
        owner.tungNamesCheck.setChecked(!owner.tungNamesCheck.isChecked());
        owner.onTungNamesToggled();
    }
}
