/*
 * Dialog button handler that restarts the download through the activity's startDownload, ignoring
 * which button was pressed.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class RetryClickListener implements android.content.DialogInterface.OnClickListener
{
    final ResourceExpansionActivity activity;

    RetryClickListener(ResourceExpansionActivity resourceexpansionactivity)
    {
        activity = resourceexpansionactivity;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        activity.startDownload();
    }
}
