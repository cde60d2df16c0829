package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class DismissSecondaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    DismissSecondaryCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set the secondary checkbox to false.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The secondary checkbox ends unchecked for any button index; this listener does not
        // dismiss the dialog itself.
        fragment.restoreDbCheck.setChecked(false);
    }
}
