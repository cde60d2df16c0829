package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelPrimaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    CancelPrimaryCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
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
        fragment.backupDbCheck.setChecked(false);
    }
}
