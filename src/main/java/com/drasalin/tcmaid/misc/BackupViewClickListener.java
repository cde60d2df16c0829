package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Click listener that only opens the herb search fields of the settings screen; it keeps no state.
 */
class BackupViewClickListener implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    BackupViewClickListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Open the herb search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        activity.openSearchHerbsConfig();
    }
}
