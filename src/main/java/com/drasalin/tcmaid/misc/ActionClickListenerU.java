package com.drasalin.tcmaid.misc;

import android.view.View;

class ActionClickListenerU implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    ActionClickListenerU(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Handle the click.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // The clicked view is ignored; any view using this listener runs runActionU on the
        // fragment.
        activity.runActionU();
    }
}
