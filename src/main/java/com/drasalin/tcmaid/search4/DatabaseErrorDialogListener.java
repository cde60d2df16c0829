/*
 * Click handler for the OK button of the database-reopen alert built in
 * SymptomSearchFragment.openDatabase; onClick takes no action, so pressing OK only dismisses the
 * alert.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*************************************************************************************************************************************/
class DatabaseErrorDialogListener implements DialogInterface.OnClickListener
{
    final SymptomSearchFragment owner;

    DatabaseErrorDialogListener(SymptomSearchFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    }
}
