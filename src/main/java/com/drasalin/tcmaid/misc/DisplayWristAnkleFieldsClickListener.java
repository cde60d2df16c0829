package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the wrist-ankle display fields from the settings screen.
 */
class DisplayWristAnkleFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayWristAnkleFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openWristAnkleDisplayList();
    }
}
