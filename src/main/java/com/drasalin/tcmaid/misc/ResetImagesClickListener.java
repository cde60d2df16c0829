package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the image files reset from the settings screen.
 */
class ResetImagesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    ResetImagesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmResetImages();
    }
}
