package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Chinese point list setting on the settings screen.
 */
class ChinesePointListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ChinesePointListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onChinesePointListToggled sees the new state.
        owner.showChinesePointListCheck.setChecked(!owner.showChinesePointListCheck.isChecked());
        owner.onChinesePointListToggled();
    }
}
