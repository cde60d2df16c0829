package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the auto-correction setting on the settings screen.
 */
class CorrectionClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CorrectionClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onCorrectionToggled sees the new state.
        owner.correctionCheck.setChecked(!owner.correctionCheck.isChecked());
        owner.onCorrectionToggled();
    }
}
