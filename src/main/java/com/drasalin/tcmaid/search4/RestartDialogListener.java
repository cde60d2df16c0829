/*
 * OK handler for the unreadable-symptoms alert shown by SymptomSearchFragment.onResume; it
 * performs no action, so the press only dismisses the alert.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*************************************************************************************************************************************/
class RestartDialogListener implements DialogInterface.OnClickListener
{
    final SymptomSearchFragment owner;

    RestartDialogListener(SymptomSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
