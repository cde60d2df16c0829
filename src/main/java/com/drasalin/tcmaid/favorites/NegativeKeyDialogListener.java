/*
 * Cancel handler for the key dialog: it tells the static dialogTarget that the dialog of this type
 * closed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class NegativeKeyDialogListener implements DialogInterface.OnClickListener
{
    final KeyEntryDialogFragment owner;

    NegativeKeyDialogListener(final KeyEntryDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        try
        {
            // Any exception, including a missing target, is only printed, so the removal below
            // still runs.
            FavoritesFragment.dialogTarget.onIntroClosed(owner.type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
