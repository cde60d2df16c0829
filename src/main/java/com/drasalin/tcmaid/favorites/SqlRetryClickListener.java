/*
 * OK handler for the SQL grab's result dialog that reaches the fragment through the owning
 * callback and calls its loadData.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class SqlRetryClickListener implements DialogInterface.OnClickListener
{
    final SqlFavoritesGrabCallback owner;

    SqlRetryClickListener(final SqlFavoritesGrabCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        owner.fragment.loadData();
    }
}
