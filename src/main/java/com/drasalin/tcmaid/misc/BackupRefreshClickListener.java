package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Click listener that asks the settings fragment to open the point search fields; it holds no state.
 */
class BackupRefreshClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    /***
     * Constructor.
     * @param fragment - the settings fragment.
     */
    BackupRefreshClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /***
     * Open the point search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        fragment.openSearchPointsConfig();
    }
}
