package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerB implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    OptionSelectListenerB(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setHerbDisplayMode(which, fragment.database);
        // Code 6 belongs to this listener; the A, C, D and E listeners send 5, 7, 8 and 15.
        fragment.setDisplayLabel(6, which);
        dialog.dismiss();
    }
}
