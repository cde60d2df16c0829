/*
 * Click handler that stops a running download. It acts only when the activity has a download
 * thread: it flags the activity as destroyed and then interrupts that thread.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final ResourceExpansionActivity activity;

    CancelClickListener(ResourceExpansionActivity resourceexpansionactivity)
    {
        activity = resourceexpansionactivity;
    }

    public void onClick(View view)
    {
        if(activity.downloadThread != null)
        {
            activity.destroyed = true;
            activity.downloadThread.interrupt();
        }
    }
}
