package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Click listener that only forwards to the fragment's backup view; it keeps no state.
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
     * Show the backup view.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        activity.openSearchHerbsConfig();
    }
}
