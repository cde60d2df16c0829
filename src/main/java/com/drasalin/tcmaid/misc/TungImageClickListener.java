package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Master Tung image on the settings screen.
 */
class TungImageClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TungImageClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onTungImageToggled sees the new state.
        owner.tungImageCheck.setChecked(!owner.tungImageCheck.isChecked());
        owner.onTungImageToggled();
    }
}
