/*
 * Dialog button handler that reports result code 2 to its EditorFragment's host activity and then
 * finishes that activity.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelResultListener implements DialogInterface.OnClickListener
{
    final EditorFragment owner;

    CancelResultListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The result is set before finish so the calling activity receives it.
        owner.getActivity().setResult(2);

        // Finish the activity.
        owner.getActivity().finish();
    }
}
