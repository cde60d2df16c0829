package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the user TCM nutrition records to remove from the settings screen.
 */
class RemoveTcmNutritionClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RemoveTcmNutritionClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openRemoveTcmNutritionEntries();
    }
}
