package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Chinese formula list setting on the settings screen.
 */
class ChineseFormulaListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ChineseFormulaListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onChineseFormulaListToggled sees the new state.
        owner.showChineseFormulaListCheck.setChecked(!owner.showChineseFormulaListCheck.isChecked());
        owner.onChineseFormulaListToggled();
    }
}
