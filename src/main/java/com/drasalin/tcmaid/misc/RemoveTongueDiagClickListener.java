package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user tongue diagnosis records to remove from the settings screen.
 */
class RemoveTongueDiagClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveTongueDiagClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveTongueEntries();
    }
}
