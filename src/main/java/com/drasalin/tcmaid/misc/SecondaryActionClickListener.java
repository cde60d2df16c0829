package com.drasalin.tcmaid.misc;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    SecondaryActionClickListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Run the secondary action.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // Forwards every click to the secondary action without inspecting the view, so several
        // views can share it.
        activity.openSearchPulseConfig();
    }

}
