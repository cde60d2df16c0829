package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user herb records to remove from the settings screen.
 */
class RemoveHerbsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveHerbsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveHerbsEntries();
    }
}
