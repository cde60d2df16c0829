/*
 * Dialog button listener for AuricularDetailFragment with an empty onClick, so a press only lets
 * the dialog close by default.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener
{
    final AuricularDetailFragment host;

    NoopDialogListener(AuricularDetailFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
    }
}
