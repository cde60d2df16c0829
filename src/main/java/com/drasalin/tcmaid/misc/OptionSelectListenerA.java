package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerA implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    OptionSelectListenerA(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settingsDao.setFormulaDisplayMode(which, activity.database);
        // Code 5 is sent after the selection is stored; the B to E listeners use 6, 7, 8 and 15.
        activity.setDisplayLabel(5, which);
        dialog.dismiss();
    }
}
