package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the point meridians setting on the settings screen.
 */
class ShowPointMeridiansClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ShowPointMeridiansClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onShowPointMeridiansToggled sees the new state.
        owner.showPointMeridiansCheck.setChecked(!owner.showPointMeridiansCheck.isChecked());
        owner.onShowPointMeridiansToggled();
    }
}
