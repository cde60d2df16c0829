package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user formula records to remove from the settings screen.
 */
class RemoveFormulasClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveFormulasClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveFormulasEntries();
    }
}
