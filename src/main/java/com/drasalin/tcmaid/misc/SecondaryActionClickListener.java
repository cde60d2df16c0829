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
     * Open the pulse diagnosis search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // Forwards every click to the pulse search fields without inspecting the view, so several
        // views can share it.
        activity.openSearchPulseConfig();
    }

}
