package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the traditional ordering setting on the settings screen.
 */
class TraditionalOrderingClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TraditionalOrderingClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onTraditionalOrderingToggled sees the new state.
        owner.traditionalOrderingCheck.setChecked(!owner.traditionalOrderingCheck.isChecked());
        owner.onTraditionalOrderingToggled();
    }
}
