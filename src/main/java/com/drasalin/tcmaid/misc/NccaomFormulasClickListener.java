package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the NCCAOM formulas subset on the settings screen.
 */
class NccaomFormulasClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    NccaomFormulasClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onNccaomFormulasToggled sees the new state.
        owner.showNccaomFormulasCheck.setChecked(!owner.showNccaomFormulasCheck.isChecked());
        owner.onNccaomFormulasToggled();
    }
}
