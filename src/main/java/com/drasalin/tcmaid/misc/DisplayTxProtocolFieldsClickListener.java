package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the Tx protocol display fields from the settings screen.
 */
class DisplayTxProtocolFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayTxProtocolFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openTxProtocolDisplayList();
    }
}
