package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity  - the activity
     */
    ConfirmExitListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Dismiss this dialog and show the exit dialog.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This dialog is dismissed first, then the backup chooser opens; a restore ends in the exit
        // dialog.
        dialog.dismiss();
        activity.showRestoreChooser(SettingsFragment.ActiveSettingsFragment);
    }

}
