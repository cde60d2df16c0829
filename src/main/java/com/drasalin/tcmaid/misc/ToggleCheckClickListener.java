package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Handles a tap on the herb image row. It flips the checkbox first, so onHerbImageToggled sees the
 * new state.
 */
class ToggleCheckClickListener implements View.OnClickListener {
    final SettingsFragment panel;

    ToggleCheckClickListener(SettingsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.herbImageCheck.setChecked(!panel.herbImageCheck.isChecked());
        panel.onHerbImageToggled();
    }
}
