package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the Tx protocol search fields from the settings screen.
 */
class SearchTxProtocolClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchTxProtocolClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchTxProtocolConfig();
    }
}
