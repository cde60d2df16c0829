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
        int ndx;

        for (ndx = 0; ndx < 2; ndx++)
        {
            FavoritesFragment.refreshSlot(fragment, ndx);
        }
    }
}
