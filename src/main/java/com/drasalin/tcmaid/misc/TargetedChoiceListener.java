package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/**
 * The owner supplies the backup manager and the target receives the selection; the two may be the
 * same fragment.
 */
class TargetedChoiceListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;
    final SettingsFragment target;

    /**
     * Constructor
     * @param owner     - the owner of the dialog
     * @param target    - the target activity
     */
    TargetedChoiceListener(SettingsFragment owner, SettingsFragment target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.driveBackupManager.downloadBackup(which, target);
        dialog.dismiss();
    }
}
