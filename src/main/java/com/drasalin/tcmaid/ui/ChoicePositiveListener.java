package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Needed so setPositiveButton creates the Save button. After show, ChoiceDialogFragment swaps in
 * ChoiceApplyListener.
 */
class ChoicePositiveListener implements DialogInterface.OnClickListener
{
    final ChoiceDialogFragment owner;

    ChoicePositiveListener(ChoiceDialogFragment owner)
    {
        this.owner = owner;
    }


    public void onClick(DialogInterface dialog, int whichButton)
    {
        // The button's own click listener does the work.
    }
}
