/*
 * Handler that turns numbered messages from the download worker into activity calls, which run on
 * the handler's thread. Ids 0 to 5 mean, in order: success, a stop with the error text in obj,
 * download progress in arg1, verifying, unzip progress as arg1 of arg2, and the secondary text.
 * Any other id throws IllegalArgumentException.
 */
package com.drasalin.tcmaid.misc;

import android.os.Handler;
import android.os.Message;

class DownloadMessageHandler extends Handler
{
    final ResourceExpansionActivity activity;

    DownloadMessageHandler(ResourceExpansionActivity resourceexpansionactivity)
    {
        activity = resourceexpansionactivity;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            activity.onDownloadSucceeded();
            break;
        case 1:
            activity.showDownloadStopped((String)message.obj);
            break;
        case 2:
            activity.updateProgress(message.arg1);
            break;
        case 3:
            activity.showVerifying();
            break;
        case 4:
            activity.updateUnzipProgress(message.arg1, message.arg2);
            break;
        case 5:
            activity.showSecondarySubText();
            break;
        default:
            throw new IllegalArgumentException((new StringBuilder("Unknown message id ")).append(message.what).toString());
        }
    }
}
