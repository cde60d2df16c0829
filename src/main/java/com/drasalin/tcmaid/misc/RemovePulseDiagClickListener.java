package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user pulse diagnosis records to remove from the settings screen.
 */
class RemovePulseDiagClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemovePulseDiagClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemovePulseEntries();
    }
}
