package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/**
 * Button listener that does nothing, leaving the fragment's checkboxes and fields unchanged
 * whichever button index arrives.
 */
class BackupDialogDismissListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    BackupDialogDismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Dismissal method.
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty - the dialog closes on its own
    }
}
