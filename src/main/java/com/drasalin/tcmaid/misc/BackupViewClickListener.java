package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Click listener that only opens the herb search fields of the settings screen; it keeps no state.
 */
class BackupViewClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    /***
     * Constructor.
     * @param fragment - the settings fragment.
     */
    BackupViewClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /***
     * Open the herb search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        fragment.openSearchHerbsConfig();
    }
}
