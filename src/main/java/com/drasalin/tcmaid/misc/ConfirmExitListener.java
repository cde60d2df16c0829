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
        // This dialog is dismissed first and the exit dialog requested after, so the two are not
        // shown together.
        dialog.dismiss();
        activity.showDialog(SettingsFragment.EXIT_DIALOG);
    }

}
