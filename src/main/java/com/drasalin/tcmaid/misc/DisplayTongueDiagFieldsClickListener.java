package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the tongue diagnosis display fields from the settings screen.
 */
class DisplayTongueDiagFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayTongueDiagFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openTongueDisplayList();
    }
}
