package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the English Master Tung list setting on the settings screen.
 */
class EnglishTungListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    EnglishTungListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onEnglishTungListToggled sees the new state.
        owner.showEnglishTungListCheck.setChecked(!owner.showEnglishTungListCheck.isChecked());
        owner.onEnglishTungListToggled();
    }
}
