package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the traditional character list setting on the settings screen.
 */
class TraditionalCharacterClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TraditionalCharacterClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onTraditionalCharacterToggled sees the new state.
        owner.useTraditionalCharacterListCheck.setChecked(!owner.useTraditionalCharacterListCheck.isChecked());
        owner.onTraditionalCharacterToggled();
    }
}
