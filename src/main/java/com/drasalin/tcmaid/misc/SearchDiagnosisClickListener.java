package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the diagnosis search fields from the settings screen.
 */
class SearchDiagnosisClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchDiagnosisClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchDiagnosisConfig();
    }
}
