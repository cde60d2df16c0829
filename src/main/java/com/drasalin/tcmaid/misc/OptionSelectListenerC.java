package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerC implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    OptionSelectListenerC(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setPointDisplayMode(which, fragment.database);
        // The selection is stored before notifying with code 7; the A, B, D and E listeners send
        // 5, 6, 8 and 15.
        fragment.setDisplayLabel(7, which);
        dialog.dismiss();
    }

}
