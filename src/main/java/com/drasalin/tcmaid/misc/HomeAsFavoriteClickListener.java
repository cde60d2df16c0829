package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the home as favorite setting on the settings screen.
 */
class HomeAsFavoriteClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    HomeAsFavoriteClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onHomeAsFavoriteToggled sees the new state.
        owner.useHomeAsFavoriteCheck.setChecked(!owner.useHomeAsFavoriteCheck.isChecked());
        owner.onHomeAsFavoriteToggled();
    }
}
