package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/**
 * Stores the tapped font size and closes the dialog; unlike the lettered option listeners, it
 * updates no display label.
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
