package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerA implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    OptionSelectListenerA(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setFormulaDisplayMode(which, fragment.database);
        // Code 5 is sent after the selection is stored; the B to E listeners use 6, 7, 8 and 15.
        fragment.setDisplayLabel(5, which);
        dialog.dismiss();
    }
}
