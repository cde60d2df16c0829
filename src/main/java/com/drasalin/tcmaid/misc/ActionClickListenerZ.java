package com.drasalin.tcmaid.misc;

import android.view.View;

class ActionClickListenerZ implements View.OnClickListener {

    final SettingsFragment activity;

    /***
     * Constructor.
     * @param activity - the activity.
     */
    ActionClickListenerZ(SettingsFragment activity) {
        this.activity = activity;
    }

    /***
     * Handle the click.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // The clicked view is ignored; every click runs runActionZ on the held fragment.
        activity.runActionZ();
    }

}
