/*
 * Handles the search dialog's cancel button: it notifies the browse list through
 * BrowseFragment.instance, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchCancelListener2 implements DialogInterface.OnClickListener
{
    final SearchDialogFragment2 dialog;

    SearchCancelListener2(SearchDialogFragment2 _dialog )
    {
        dialog = _dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // Any exception from the callback, including one from a null instance, is printed, so
            // the removal below still runs.
            BrowseFragment.instance.onSearchCancelled();        // this method is a stub
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // this removes the dialog from the stack
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
