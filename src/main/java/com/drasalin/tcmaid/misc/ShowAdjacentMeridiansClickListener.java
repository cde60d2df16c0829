package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the adjacent point meridians setting on the settings screen.
 */
class ShowAdjacentMeridiansClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ShowAdjacentMeridiansClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onShowAdjacentMeridiansToggled sees the new state.
        owner.showAdjacentMeridiansCheck.setChecked(!owner.showAdjacentMeridiansCheck.isChecked());
        owner.onShowAdjacentMeridiansToggled();
    }
}
