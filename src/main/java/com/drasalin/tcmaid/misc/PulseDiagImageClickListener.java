package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the pulse diagnosis image on the settings screen.
 */
class PulseDiagImageClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PulseDiagImageClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onPulseImageToggled sees the new state.
        owner.pulseDiagImageCheck.setChecked(!owner.pulseDiagImageCheck.isChecked());
        owner.onPulseImageToggled();
    }
}
