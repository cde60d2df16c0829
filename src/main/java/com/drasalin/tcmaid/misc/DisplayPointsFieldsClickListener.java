package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the point display fields from the settings screen.
 */
class DisplayPointsFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayPointsFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openPointDisplayList();
    }
}
