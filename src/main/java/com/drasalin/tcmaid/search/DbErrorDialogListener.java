/*
 * Handles OK on the database-reopen dialog from BrowseFragment.openDatabase; it keeps the owner
 * reference but takes no action.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class DbErrorDialogListener implements DialogInterface.OnClickListener
{
    final BrowseFragment owner;

    DbErrorDialogListener( BrowseFragment _owner ) { owner = _owner; } ;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // displayed the error message - do nothing
    }
}
