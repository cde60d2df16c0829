package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogSearchListener
        implements DialogInterface.OnClickListener
{
    final SearchDialog owner;

    SearchDialogSearchListener(SearchDialog searchDialog)
    {
        this.owner = searchDialog;
    }

    /**
     * Sends the trimmed phrase, which may be empty, to the diagnosis list. An exception is printed,
     * and the transaction step still runs.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            DiagnosisListFragment.activeInstance.performSearch(this.owner.searchField.getText().toString().trim());
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
    }
}
