package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the quick add setting on the settings screen.
 */
class AllowQuickAddClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    AllowQuickAddClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onQuickAddToggled sees the new state.
        owner.allowQuickAddCheck.setChecked(!owner.allowQuickAddCheck.isChecked());
        owner.onQuickAddToggled();
    }
}
