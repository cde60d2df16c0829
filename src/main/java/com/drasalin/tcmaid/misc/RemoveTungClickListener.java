package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user Master Tung records to remove from the settings screen.
 */
class RemoveTungClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveTungClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveTungEntries();
    }
}
