package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the point image on the settings screen.
 */
class PointImageClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PointImageClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onPointImageToggled sees the new state.
        owner.pointImageCheck.setChecked(!owner.pointImageCheck.isChecked());
        owner.onPointImageToggled();
    }
}
