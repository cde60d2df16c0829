package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the formula name display mode from the settings screen.
 */
class FormulaNameModeClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    FormulaNameModeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showFormulaOrderDialog();
    }
}
