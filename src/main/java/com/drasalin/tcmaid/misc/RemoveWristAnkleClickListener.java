package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user wrist-ankle records to remove from the settings screen.
 */
class RemoveWristAnkleClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveWristAnkleClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveWristAnkleEntries();
    }
}
