package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelSecondaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    CancelSecondaryCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set the checkbox to false.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.restoreDbCheck.setChecked(false);
    }
}
