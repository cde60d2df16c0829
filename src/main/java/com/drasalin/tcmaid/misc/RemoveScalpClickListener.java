package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user scalp records to remove from the settings screen.
 */
class RemoveScalpClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveScalpClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveScalpEntries();
    }
}
