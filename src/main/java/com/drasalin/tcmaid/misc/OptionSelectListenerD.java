package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerD implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    OptionSelectListenerD(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setTungDisplayMode(which, fragment.database);
        // Code 8 is sent once selectD has stored the index; the other lettered listeners use 5, 6,
        // 7 and 15.
        fragment.setDisplayLabel(8, which);
        dialog.dismiss();
    }
}
