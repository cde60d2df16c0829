package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the search popup setting on the settings screen.
 */
class AllowSearchPopupClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    AllowSearchPopupClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onSearchPopupToggled sees the new state.
        owner.allowSearchPopupCheck.setChecked(!owner.allowSearchPopupCheck.isChecked());
        owner.onSearchPopupToggled();
    }
}
