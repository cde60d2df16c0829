package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the CAB formulas subset on the settings screen.
 */
class CabFormulasClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CabFormulasClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onCabFormulasToggled sees the new state.
        owner.showCabFormulasCheck.setChecked(!owner.showCabFormulasCheck.isChecked());
        owner.onCabFormulasToggled();
    }
}
