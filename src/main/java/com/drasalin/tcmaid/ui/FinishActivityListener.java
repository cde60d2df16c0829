/*
 * Dialog button handler that finishes the EditorFragment's host activity; the fragment must still
 * be attached, or getActivity is null.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener
{
    final EditorFragment owner;

    FinishActivityListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    /** Closes the host activity. */
    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
    }
}
