package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Save handler installed directly on the button, so the dialog does not close by itself. The
 * dismiss and the fragment removal both happen here.
 */
class ChoiceApplyListener implements View.OnClickListener
{
    final ChoiceDialogFragment owner;
    private final Dialog dialog;

    public ChoiceApplyListener(ChoiceDialogFragment owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Failures, including a null EditorFragment.dialogOwner, are only printed, and the
        // dialog still closes.
        try
        {
            // Pass the selection back to the fragment that opened the dialog.
            EditorFragment.dialogOwner.setCategoryName(owner.selection.toString());
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Finally, dismiss the alert.
        this.dialog.dismiss();

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
