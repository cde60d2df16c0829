package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Starts the user database restore from the settings screen.
 */
class RestoreDbClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RestoreDbClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Checked while its dialog is open; the dialog's cancel unchecks it again.
        owner.restoreDbCheck.setChecked(true);
        owner.onRestoreClicked();
    }
}
