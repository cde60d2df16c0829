package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class CancelTertiaryCheckListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    CancelTertiaryCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uncheck the checkbox.
     * @param dialog - the dialog
     * @param which  - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unchecks first and then dismisses; the primary and secondary cancel listeners only
        // uncheck.
        fragment.privacyCheck.setChecked(false);
        dialog.dismiss();
    }
}
