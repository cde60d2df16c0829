package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment  - the settings fragment
     */
    ConfirmExitListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Dismiss this dialog and show the exit dialog.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This dialog is dismissed first, then the backup chooser opens; a restore ends in the exit
        // dialog.
        dialog.dismiss();
        fragment.showRestoreChooser(SettingsFragment.ActiveSettingsFragment);
    }

}
