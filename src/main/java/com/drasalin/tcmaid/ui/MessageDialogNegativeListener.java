/*
 * No-button handler for MessageDialogFragment: it calls onDataReset on
 * ItemListFragment.dialogOwner, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * The No button asks ItemListFragment.dialogOwner to cancel, then removes this dialog fragment.
 */
class MessageDialogNegativeListener implements DialogInterface.OnClickListener
{
    final MessageDialogFragment owner;

    MessageDialogNegativeListener(MessageDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Errors, including a null dialogOwner, are only printed, so the removal still follows.
        try
        {
            ItemListFragment.dialogOwner.onDataReset();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
