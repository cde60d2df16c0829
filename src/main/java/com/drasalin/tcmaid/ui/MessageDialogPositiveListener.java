/*
 * Yes-button handler for MessageDialogFragment: it calls deleteRecord on
 * ItemListFragment.dialogOwner, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * The Yes button asks ItemListFragment.dialogOwner to confirm, then removes this dialog fragment.
 */
class MessageDialogPositiveListener implements DialogInterface.OnClickListener
{
    final MessageDialogFragment owner;

    MessageDialogPositiveListener(MessageDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Errors, including a null dialogOwner, are only printed, so the removal still follows.
        try
        {
            ItemListFragment.dialogOwner.deleteRecord();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
