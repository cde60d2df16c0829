/*
 * OK handler for the segmented-search error dialog; its click is empty, so the dialog closes
 * without retrying the search.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class QueryErrorDismissListener implements DialogInterface.OnClickListener
{
    final FavoritesQueryCallback owner;

    QueryErrorDismissListener(final FavoritesQueryCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
