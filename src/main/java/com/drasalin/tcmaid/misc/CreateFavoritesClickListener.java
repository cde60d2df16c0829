package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Opens the favorite lists introduction from the settings screen.
 */
class CreateFavoritesClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    CreateFavoritesClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showFavoriteIntro();
    }
}
