package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user auricular records to remove from the settings screen.
 */
class RemoveAuricularClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveAuricularClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveAuricularEntries();
    }
}
