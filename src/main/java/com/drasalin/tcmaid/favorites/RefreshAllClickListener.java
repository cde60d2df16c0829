package com.drasalin.tcmaid.favorites;

import android.view.View;

class RefreshAllClickListener implements View.OnClickListener
{
    final FavoritesFragment fragment;

    RefreshAllClickListener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v)
    {
        // "Create Favorite Lists": the introduction, whose button opens FavoriteListFragment
        fragment.showFavoriteIntroduction(0);
    }
}
