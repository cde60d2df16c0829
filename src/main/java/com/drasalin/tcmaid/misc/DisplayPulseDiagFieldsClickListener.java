package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the pulse diagnosis display fields from the settings screen.
 */
class DisplayPulseDiagFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayPulseDiagFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openPulseDisplayList();
    }
}
