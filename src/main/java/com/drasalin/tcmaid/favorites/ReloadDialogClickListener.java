/*
 * Dialog button handler that calls the fragment's loadData for any button, since the which
 * argument is never checked.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class ReloadDialogClickListener implements DialogInterface.OnClickListener
{
    final FavoritesFragment fragment;

    ReloadDialogClickListener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        fragment.loadData();
    }
}
