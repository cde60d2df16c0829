package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class OptionSelectListenerE implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    OptionSelectListenerE(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setPulseDisplayMode(which, fragment.database);
        // Code 15 follows the stored selection; the other lettered listeners use 5 to 8, so keep
        // the codes distinct.
        fragment.setDisplayLabel(15, which);
        dialog.dismiss();
    }
}
