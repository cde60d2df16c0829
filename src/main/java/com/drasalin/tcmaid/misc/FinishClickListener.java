/*
 * Dialog button handler that closes the download activity by calling finish, whichever button
 * index is passed.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class FinishClickListener implements android.content.DialogInterface.OnClickListener
{
    final ResourceExpansionActivity activity;

    FinishClickListener(ResourceExpansionActivity resourceexpansionactivity)
    {
        activity = resourceexpansionactivity;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        activity.finish();
    }
}
