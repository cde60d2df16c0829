package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the Master Tung display fields from the settings screen.
 */
class DisplayTungFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayTungFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openTungDisplayList();
    }
}
