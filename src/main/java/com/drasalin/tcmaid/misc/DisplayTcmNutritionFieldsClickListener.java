package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the TCM nutrition display fields from the settings screen.
 */
class DisplayTcmNutritionFieldsClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DisplayTcmNutritionFieldsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openTcmNutritionDisplayList();
    }
}
