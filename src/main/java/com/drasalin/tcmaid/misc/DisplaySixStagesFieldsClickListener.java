package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the six stages display fields from the settings screen.
 */
class DisplaySixStagesFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplaySixStagesFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSixStagesDisplayList();
    }
}
