package com.drasalin.tcmaid.misc;

import android.view.View;

class ActionClickListenerY implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    ActionClickListenerY(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Handle the click.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // The clicked view is ignored; any attached view triggers runActionY on the fragment.
        activity.runActionY();
    }

}
