package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the home (favorite star) control to the owner's toggleFavorite.
 */
class RefreshClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    RefreshClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.toggleFavorite();
    }
}
