package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the wrist-ankle image on the settings screen.
 */
class WristAnkleImageClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    WristAnkleImageClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onWristAnkleImageToggled sees the new state.
        owner.wristAnkleImageCheck.setChecked(!owner.wristAnkleImageCheck.isChecked());
        owner.onWristAnkleImageToggled();
    }
}
