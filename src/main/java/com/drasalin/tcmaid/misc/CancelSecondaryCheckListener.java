package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelSecondaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    CancelSecondaryCheckListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Set the checkbox to false.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.restoreDbCheck.setChecked(false);
    }
}
