package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the tablet style display on the settings screen, then asks to restart the app, which the
 * change needs; a cancel there unchecks it again.
 */
class TabletDisplayClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    TabletDisplayClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // onUseTabletDisplayChanged reads the flipped check when the restart is confirmed.
        owner.useTabletDisplayCheck.setChecked(!owner.useTabletDisplayCheck.isChecked());
        owner.showRestartDialog();
    }
}
