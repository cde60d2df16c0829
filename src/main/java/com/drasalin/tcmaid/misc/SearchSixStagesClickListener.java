package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the six stages search fields from the settings screen.
 */
class SearchSixStagesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchSixStagesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchSixStagesConfig();
    }
}
