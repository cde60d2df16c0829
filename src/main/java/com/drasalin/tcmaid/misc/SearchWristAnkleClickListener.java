package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the wrist-ankle search fields from the settings screen.
 */
class SearchWristAnkleClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchWristAnkleClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchWristAnkleConfig();
    }
}
