package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the formula search fields from the settings screen.
 */
class SearchFormulasClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SearchFormulasClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openSearchFormulasConfig();
    }
}
