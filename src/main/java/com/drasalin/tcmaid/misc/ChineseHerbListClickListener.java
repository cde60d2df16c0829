package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Chinese herb list setting on the settings screen.
 */
class ChineseHerbListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ChineseHerbListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onChineseHerbListToggled sees the new state.
        owner.showChineseHerbListCheck.setChecked(!owner.showChineseHerbListCheck.isChecked());
        owner.onChineseHerbListToggled();
    }
}
