/*
 * Dialog button handler with an empty click, so the button only triggers the dialog's automatic
 * dismissal and leaves the fragment unchanged.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class KeepDialogListener implements DialogInterface.OnClickListener
{
    final FavoritesFragment fragment;

    KeepDialogListener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // do nothing - dismiss will occur
    }
}
