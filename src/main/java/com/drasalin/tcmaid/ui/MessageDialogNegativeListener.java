package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * The No button asks ItemListFragment.instance to cancel, then removes this dialog fragment.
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
        try
        {
            // Any failure, including a null instance, is only printed, so the dialog is still
            // removed.
            ItemListFragment.instance.cancelMessage();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
