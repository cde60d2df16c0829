/*
 * OK handler for the no-match alert raised while typing in SearchTextWatcher; its click does
 * nothing, so pressing OK only closes the alert.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*********************************************************************************************************************/
class TextWatcherDialogListener implements DialogInterface.OnClickListener
{
    final SearchTextWatcher owner;

    TextWatcherDialogListener(SearchTextWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
