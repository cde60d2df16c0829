/*
 * Forwards every click to the owning fragment's showRenameDialog and ignores which view was
 * clicked.
 */
package com.drasalin.tcmaid.favorites;

import android.view.View;

class ReloadButtonClickListener implements View.OnClickListener {
    final FavoriteListFragment owner;
    ReloadButtonClickListener(FavoriteListFragment owner) { this.owner = owner; }

    public void onClick(View v) {
        owner.showRenameDialog();
    }
}
