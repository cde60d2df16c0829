/*
 * OK handler for the grab-result dialog that reaches the fragment through the owning callback and
 * calls its loadData after any outcome.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class GrabRetryClickListener implements DialogInterface.OnClickListener
{
    final FavoritesGrabCallback owner;

    GrabRetryClickListener(final FavoritesGrabCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        owner.fragment.loadData();
    }
}
