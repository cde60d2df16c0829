/*
 * OK handler for the no-matching-symptoms alert raised by SearchEditorActionListener; it does
 * nothing itself, so the press only dismisses that non-cancelable alert.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*********************************************************************************************************************/
class EmptyResultsDialogListener implements DialogInterface.OnClickListener
{
    final SearchEditorActionListener owner;

    EmptyResultsDialogListener(SearchEditorActionListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
