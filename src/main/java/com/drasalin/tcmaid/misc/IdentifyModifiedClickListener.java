package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the identify modified records setting on the settings screen.
 */
class IdentifyModifiedClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    IdentifyModifiedClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onIdentifyModifiedToggled sees the new state.
        owner.identifyModifiedRecordsCheck.setChecked(!owner.identifyModifiedRecordsCheck.isChecked());
        owner.onIdentifyModifiedToggled();
    }
}
