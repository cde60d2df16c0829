package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SortOrderClickListener
        implements DialogInterface.OnClickListener
{
    final SortOrderDialog owner;

    SortOrderClickListener(SortOrderDialog sortOrderDialog)
    {
        this.owner = sortOrderDialog;
    }

    /**
     * The chosen index goes to the diagnosis list (activeInstance). A failure there is printed, and the transaction
     * step still runs.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            DiagnosisListFragment.activeInstance.setDisplayMode(which);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
    }
}
