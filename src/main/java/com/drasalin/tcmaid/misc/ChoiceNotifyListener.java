package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/**
 * Stores the tapped font size and closes the dialog; unlike the lettered option listeners, it
 * updates no display label.
 */
class ChoiceNotifyListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    ChoiceNotifyListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Record selection and dismiss dialog.
     * @param dialog    - the dialog
     * @param which     - the index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsDao.setFontSize(which, fragment.database);
        dialog.dismiss();
    }
}
