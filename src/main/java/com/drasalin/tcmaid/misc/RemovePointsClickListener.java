package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user point records to remove from the settings screen.
 */
class RemovePointsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemovePointsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemovePointsEntries();
    }
}
