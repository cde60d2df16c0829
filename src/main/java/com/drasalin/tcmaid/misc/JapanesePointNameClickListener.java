package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the Japanese point name setting on the settings screen.
 */
class JapanesePointNameClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    JapanesePointNameClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onJapanesePointNameToggled sees the new state.
        owner.showJapanesePointNameCheck.setChecked(!owner.showJapanesePointNameCheck.isChecked());
        owner.onJapanesePointNameToggled();
    }
}
