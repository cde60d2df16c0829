/*
 * Dialog button handler whose click is a no-op; the dialog just closes.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener
{
    final EditorFragment owner;

    NeutralDialogListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
