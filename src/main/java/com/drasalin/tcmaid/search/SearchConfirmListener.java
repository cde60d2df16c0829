/*
 * Handles the search dialog's Search button: it passes the trimmed input to
 * BrowseFragment.instance.performSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchConfirmListener implements DialogInterface.OnClickListener
{
    final SearchDialogFragment2 dialog;

    SearchConfirmListener(SearchDialogFragment2 _dialog )
    {
        dialog = _dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        try
        {
            // Exceptions from the search call are printed, so the dialog is still removed
            // afterwards.
            BrowseFragment.instance.performSearch(dialog.searchInput.getInputText().toString().trim());
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // this removes the dialog from the stack
        dialog.getFragmentManager().beginTransaction().remove( this.dialog ).commit();
    }
}
