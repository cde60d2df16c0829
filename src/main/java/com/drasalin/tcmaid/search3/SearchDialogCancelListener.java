package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogCancelListener
        implements DialogInterface.OnClickListener
{
    final SearchDialog owner;

    SearchDialogCancelListener(SearchDialog searchDialog)
    {
        this.owner = searchDialog;
    }

    /**
     * Cancels through the diagnosis list (activeInstance). If that throws, the trace is printed and the transaction
     * step still runs.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            DiagnosisListFragment.activeInstance.onSearchDismissed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
    }
}
