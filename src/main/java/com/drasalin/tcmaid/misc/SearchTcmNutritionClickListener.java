package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the TCM nutrition search fields from the settings screen.
 */
class SearchTcmNutritionClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchTcmNutritionClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchTcmNutritionConfigFields();
    }
}
