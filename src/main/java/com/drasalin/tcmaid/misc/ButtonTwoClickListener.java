/*
 * Forwards every tap on its view to the settings panel's openDiagnosisDisplayList; the tapped view
 * itself is ignored.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonTwoClickListener implements View.OnClickListener {
    final SettingsFragment panel;

    ButtonTwoClickListener(SettingsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.openDiagnosisDisplayList();
    }
}
