/*
 * Handles OK on the dialog shown when the database cannot be opened; the click does nothing else,
 * so the dialog simply closes.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener
{
    final AlphabetListFragment fragment;

    DismissOnClickListener(AlphabetListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        return;
    }
}
