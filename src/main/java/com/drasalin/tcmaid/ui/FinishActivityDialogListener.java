/*
 * Dialog button handler that closes the activity hosting its EditorFragment, without setting any
 * result first.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishActivityDialogListener implements DialogInterface.OnClickListener
{
    final EditorFragment owner;

    FinishActivityDialogListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Finish the activity.
        owner.getActivity().finish();
    }
}
