package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerB implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    OptionSelectListenerB(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsDao.setHerbDisplayMode(which, activity.database);
        // Code 6 belongs to this listener; the A, C, D and E listeners send 5, 7, 8 and 15.
        activity.setDisplayLabel(6, which);
        dialog.dismiss();
    }
}
