package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the hide left/right arrows setting on the settings screen.
 */
class HideArrowsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    HideArrowsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onHideArrowsToggled sees the new state.
        owner.hideLeftRightArrowsCheck.setChecked(!owner.hideLeftRightArrowsCheck.isChecked());
        owner.onHideArrowsToggled();
    }
}
