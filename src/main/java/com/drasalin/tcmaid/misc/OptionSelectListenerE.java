package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerE implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    OptionSelectListenerE(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsDao.setPulseDisplayMode(which, activity.database);
        // Code 15 follows the stored selection; the other lettered listeners use 5 to 8, so keep
        // the codes distinct.
        activity.setDisplayLabel(15, which);
        dialog.dismiss();
    }
}
