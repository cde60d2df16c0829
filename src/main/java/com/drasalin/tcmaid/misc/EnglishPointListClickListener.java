package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the English point list setting on the settings screen.
 */
class EnglishPointListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    EnglishPointListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onEnglishPointListToggled sees the new state.
        owner.showEnglishPointListCheck.setChecked(!owner.showEnglishPointListCheck.isChecked());
        owner.onEnglishPointListToggled();
    }
}
