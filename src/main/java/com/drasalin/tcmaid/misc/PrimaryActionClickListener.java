package com.drasalin.tcmaid.misc;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    /***
     * Constructor.
     * @param fragment - the settings fragment.
     */
    PrimaryActionClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /***
     * Open the scalp search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // Forwards every click to the scalp search fields without inspecting the view, so several views
        // can share it.
        fragment.openSearchScalpConfig();
    }

}
