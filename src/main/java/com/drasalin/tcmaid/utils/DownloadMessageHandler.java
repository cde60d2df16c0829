/*
 * Main-thread dispatcher for worker messages, where msg.what selects the activity update: 0
 * reports success, 1 a stop with its reason String in obj, 2 remaining progress in arg1, 3
 * verifying, 4 entry arg1 of total arg2, and 5 the expansion status text. Any other code throws
 * IllegalArgumentException.
 */
package com.drasalin.tcmaid.utils;

import android.os.Handler;
import android.os.Message;

class DownloadMessageHandler extends Handler {
    final DownloadExpanderActivity activity;

    DownloadMessageHandler(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                activity.updateTimeRemaining(msg.arg1);
                break;

            case 3:
                activity.showVerifying();
                break;

            case 4:
                activity.showUnzipProgress(msg.arg1, msg.arg2);
                break;

            case 1:
                activity.showDownloadStopped((String) msg.obj);
                break;

            case 0:
                activity.onExtractionSucceeded();
                break;

            case 5:
                activity.showExpandName();
                break;

            default:
                throw new IllegalArgumentException(
                        "Unknown message id " + msg.what);
        }
    }
}
