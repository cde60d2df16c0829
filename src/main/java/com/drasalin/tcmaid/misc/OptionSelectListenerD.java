package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerD implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    OptionSelectListenerD(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsDao.setTungDisplayMode(which, activity.database);
        // Code 8 is sent once selectD has stored the index; the other lettered listeners use 5, 6,
        // 7 and 15.
        activity.setDisplayLabel(8, which);
        dialog.dismiss();
    }
}
