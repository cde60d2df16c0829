package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the NCCAOM herbs subset on the settings screen.
 */
class NccaomHerbsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    NccaomHerbsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onNccaomHerbsToggled sees the new state.
        owner.showNccaomHerbsCheck.setChecked(!owner.showNccaomHerbsCheck.isChecked());
        owner.onNccaomHerbsToggled();
    }
}
