package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * Listener for the OK button of the search error dialog; it does nothing beyond closing it.
 *
 */

class ErrorDismissListener implements DialogInterface.OnClickListener
{
    final SearchTask9 task;

    ErrorDismissListener( SearchTask9 task )
    {
        super();
        this.task = task;
    }
    /**
     * Nothing else is needed; the alert closes itself when OK is pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
    }
}
