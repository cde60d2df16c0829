/*
 * OK handler for the SQL grab's error dialog; its empty click leaves only the dialog's own
 * dismissal and starts no retry.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class SqlGrabErrorDismissListener implements DialogInterface.OnClickListener
{
    final SqlFavoritesGrabCallback owner;

    SqlGrabErrorDismissListener(final SqlFavoritesGrabCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
