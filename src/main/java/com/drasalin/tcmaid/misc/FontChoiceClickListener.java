package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the font size choice from the settings screen.
 */
class FontChoiceClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    FontChoiceClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showFontSizeDialog();
    }
}
