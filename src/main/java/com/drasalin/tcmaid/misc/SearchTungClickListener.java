package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the Master Tung search fields from the settings screen.
 */
class SearchTungClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchTungClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchTungConfig();
    }
}
