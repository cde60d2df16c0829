/*
 * Runs a search from the dialog's positive button by passing the trimmed text to the shared
 * LinearSixStagesFragment instance, then removes the dialog fragment whether or not the search
 * call threw.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * Listener for the search button
 *
 */

class SearchClickListener5 implements DialogInterface.OnClickListener
{
    final SearchDialogFragment6 dialog;

    // Constructor
    SearchClickListener5(SearchDialogFragment6 d)
    {
        super();
        this.dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        try
        {
            // Input is trimmed first, so "  liver " is searched as "liver".
            LinearSixStagesFragment.instance.performSearch( this.dialog.searchInput.getText().toString().trim());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
