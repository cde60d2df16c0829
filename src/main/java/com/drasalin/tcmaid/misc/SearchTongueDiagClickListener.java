package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the tongue diagnosis search fields from the settings screen.
 */
class SearchTongueDiagClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchTongueDiagClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchTongueConfigFields();
    }
}
