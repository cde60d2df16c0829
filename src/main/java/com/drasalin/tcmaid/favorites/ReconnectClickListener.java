/*
 * View click handler that asks the owning introduction fragment to show its favorite lists; it
 * holds no other state.
 */
package com.drasalin.tcmaid.favorites;

import android.view.View;

class ReconnectClickListener implements View.OnClickListener
{
    final FavoriteIntroFragment owner;

    ReconnectClickListener(final FavoriteIntroFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v)
    {
        owner.showFavoriteLists();
    }
}
