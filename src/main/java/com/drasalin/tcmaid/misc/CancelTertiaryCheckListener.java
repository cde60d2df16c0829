package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelTertiaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    CancelTertiaryCheckListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Uncheck the checkbox.
     * @param dialog - the dialog
     * @param which  - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unchecks first and then dismisses; the primary and secondary cancel listeners only
        // uncheck.
        activity.privacyCheck.setChecked(false);
        dialog.dismiss();
    }
}
