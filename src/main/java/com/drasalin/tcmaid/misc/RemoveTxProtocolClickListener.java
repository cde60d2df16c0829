package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user Tx protocol records to remove from the settings screen.
 */
class RemoveTxProtocolClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveTxProtocolClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveTxProtocolEntries();
    }
}
