/*
 * OK handler for the grab-failure dialog; clicking only lets the dialog dismiss itself and starts
 * no reload.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class GrabErrorDismissListener implements DialogInterface.OnClickListener
{
    final FavoritesGrabCallback owner;

    GrabErrorDismissListener(final FavoritesGrabCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
