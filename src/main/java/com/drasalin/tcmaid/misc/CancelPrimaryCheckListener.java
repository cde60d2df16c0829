package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelPrimaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    CancelPrimaryCheckListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Set the checkbox to false.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel unchecks the primary checkbox; unlike the tertiary cancel listener, it does not
        // call dismiss.
        activity.backupDbCheck.setChecked(false);
    }
}
