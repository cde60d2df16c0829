package com.drasalin.tcmaid.misc;

import android.view.View;

class ActionClickListenerW implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    ActionClickListenerW(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Handle the click.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // The clicked view is ignored; any attached view triggers runActionW on the fragment.
        activity.runActionW();
    }
}
