package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user six stages records to remove from the settings screen.
 */
class RemoveSixStagesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveSixStagesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveSixStagesEntries();
    }
}
