package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Starts the user database backup from the settings screen.
 */
class BackupDbClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    BackupDbClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Checked while its dialog is open; the dialog's cancel unchecks it again.
        owner.backupDbCheck.setChecked(true);
        owner.onBackupClicked();
    }
}
