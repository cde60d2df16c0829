package com.drasalin.tcmaid.misc;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    /***
     * Constructor.
     * @param fragment - the settings fragment.
     */
    SecondaryActionClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /***
     * Open the pulse diagnosis search fields.
     * @param newView - the clicked view.
     */
    @Override
    public void onClick(View newView) {
        // Forwards every click to the pulse search fields without inspecting the view, so several
        // views can share it.
        fragment.openSearchPulseConfig();
    }

}
