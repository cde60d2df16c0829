package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user diagnosis records to remove from the settings screen.
 */
class RemoveDiagnosisClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveDiagnosisClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveDiagnosisEntries();
    }
}
