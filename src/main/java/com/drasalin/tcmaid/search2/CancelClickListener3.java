/*
 * Closes the search dialog when its cancel button is pressed: it first tells the shared
 * LinearSixStagesFragment instance that the search was dismissed, then removes the dialog fragment
 * through its fragment manager.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * Listener for the cancel button
 *
 */

class CancelClickListener3 implements DialogInterface.OnClickListener
{
    final SearchDialogFragment6 dialog;

    // Constructor
    CancelClickListener3(SearchDialogFragment6 d)
    {
        super();
        this.dialog = d;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        try
        {
            // Any exception here is printed and ignored.
            LinearSixStagesFragment.instance.onSearchDismissed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs even when onSearchDismissed threw.
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
