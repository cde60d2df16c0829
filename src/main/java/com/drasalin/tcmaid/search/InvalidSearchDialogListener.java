/*
 * Handles OK on the invalid-search notice from BrowseFragment.performSearch; the dialog closes,
 * and isSearching has already been cleared there.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class InvalidSearchDialogListener implements DialogInterface.OnClickListener
{
    final BrowseFragment owner;

    InvalidSearchDialogListener( BrowseFragment _owner ) { owner = _owner; } ;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // displayed the error message - do nothing
    }
}
