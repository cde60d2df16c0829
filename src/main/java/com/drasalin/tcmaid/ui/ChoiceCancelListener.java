/*
 * Cancel-button handler for ChoiceDialogFragment: it tells EditorFragment.dialogOwner that the
 * list changed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ChoiceCancelListener implements DialogInterface.OnClickListener
{
    final ChoiceDialogFragment owner;

    ChoiceCancelListener(ChoiceDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Failures, including a null dialogOwner, are only printed, so the removal below still
        // runs.
        try
        {
            EditorFragment.dialogOwner.onListChanged();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
