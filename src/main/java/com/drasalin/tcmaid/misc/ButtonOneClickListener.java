/*
 * Forwards every tap on its view to the settings panel's openAuricularDisplayList; the tapped view
 * itself is ignored.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonOneClickListener implements View.OnClickListener {
    final SettingsFragment panel;

    ButtonOneClickListener(SettingsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.openAuricularDisplayList();
    }
}
