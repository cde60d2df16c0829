package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the retain list position setting on the settings screen.
 */
class RetainListPositionClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RetainListPositionClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onRetainListPositionToggled sees the new state.
        owner.retainListPositionCheck.setChecked(!owner.retainListPositionCheck.isChecked());
        owner.onRetainListPositionToggled();
    }
}
