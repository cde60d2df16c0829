package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the advise network status setting on the settings screen.
 */
class NetworkStatusClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    NetworkStatusClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onNetworkStatusToggled sees the new state.
        owner.adviseNetworkStatusCheck.setChecked(!owner.adviseNetworkStatusCheck.isChecked());
        owner.onNetworkStatusToggled();
    }
}
