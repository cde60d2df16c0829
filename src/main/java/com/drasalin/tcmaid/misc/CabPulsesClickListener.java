package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the CAB pulses subset on the settings screen.
 */
class CabPulsesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CabPulsesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onCabPulsesToggled sees the new state.
        owner.showCabPulsesCheck.setChecked(!owner.showCabPulsesCheck.isChecked());
        owner.onCabPulsesToggled();
    }
}
