/*
 * Forwards every tap on its view to the settings panel's openHerbDisplayList; the tapped view
 * itself is ignored.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonFourClickListener implements View.OnClickListener {
    final SettingsFragment panel;

    ButtonFourClickListener(SettingsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.openHerbDisplayList();
    }
}
