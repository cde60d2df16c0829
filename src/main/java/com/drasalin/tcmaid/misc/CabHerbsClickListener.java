package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the CAB herbs subset on the settings screen.
 */
class CabHerbsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CabHerbsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onCabHerbsToggled sees the new state.
        owner.showCabHerbsCheck.setChecked(!owner.showCabHerbsCheck.isChecked());
        owner.onCabHerbsToggled();
    }
}
