/*
 * Forwards every click to the owning fragment's showDeleteDialog and ignores which view was
 * clicked.
 */
package com.drasalin.tcmaid.favorites;

import android.view.View;

// -------------------
// Click Methods
// -------------------
class ButtonClickListener implements View.OnClickListener {
    final FavoriteListFragment owner;
    ButtonClickListener(FavoriteListFragment owner) { this.owner = owner; }

    public void onClick(View v) {
        owner.showDeleteDialog();
    }
}
