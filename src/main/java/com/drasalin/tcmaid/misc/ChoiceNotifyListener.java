package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/**
 * Records the tapped index through selectN and closes the dialog; unlike the lettered option
 * listeners, it sends no notifyOption code.
 */
class ChoiceNotifyListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    ChoiceNotifyListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsDao.setFontSize(which, activity.database);
        dialog.dismiss();
    }
}
