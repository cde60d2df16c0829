package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the WLAN database tools on the settings screen; toggleWlanServer starts or stops the
 * server, or unchecks the row again when WLAN is not available.
 */
class EnableWlanClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    EnableWlanClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.enableWlanCheck.setChecked(!owner.enableWlanCheck.isChecked());
        owner.toggleWlanServer();
    }
}
