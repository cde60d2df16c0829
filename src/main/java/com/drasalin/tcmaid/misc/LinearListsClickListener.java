package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the linear lists setting on the settings screen.
 */
class LinearListsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    LinearListsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onLinearListsToggled sees the new state.
        owner.useLinearListsCheck.setChecked(!owner.useLinearListsCheck.isChecked());
        owner.onLinearListsToggled();
    }
}
