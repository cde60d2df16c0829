package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Korean point list setting on the settings screen.
 */
class KoreanPointListClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    KoreanPointListClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onKoreanPointListToggled sees the new state.
        owner.showKoreanPointListCheck.setChecked(!owner.showKoreanPointListCheck.isChecked());
        owner.onKoreanPointListToggled();
    }
}
