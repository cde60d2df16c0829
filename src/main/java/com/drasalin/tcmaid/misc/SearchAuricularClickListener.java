package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the auricular search fields from the settings screen.
 */
class SearchAuricularClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchAuricularClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchAuricularConfig();
    }
}
