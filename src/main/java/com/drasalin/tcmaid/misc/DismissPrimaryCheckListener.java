package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class DismissPrimaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    DismissPrimaryCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set the primary checkbox to false.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unchecks the primary checkbox whatever button index arrives, with the same effect as the
        // cancel listener.
        fragment.backupDbCheck.setChecked(false);
    }
}
