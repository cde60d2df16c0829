package com.drasalin.tcmaid.misc;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    PrimaryActionClickListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Open the scalp search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // Forwards every click to the scalp search fields without inspecting the view, so several views
        // can share it.
        activity.openSearchScalpConfig();
    }

}
