package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the scalp display fields from the settings screen.
 */
class DisplayScalpFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayScalpFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openScalpDisplayList();
    }
}
