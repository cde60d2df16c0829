/*
 * Handles OK on the empty-keyword notice from BrowseFragment.performSearch; the dialog closes and
 * nothing else happens.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class EmptySearchDialogListener implements DialogInterface.OnClickListener
{
    final BrowseFragment owner;

    EmptySearchDialogListener( BrowseFragment _owner ) { owner = _owner; } ;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // displayed the error message - do nothing
    }
}
