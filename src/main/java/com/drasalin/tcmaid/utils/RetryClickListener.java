/*
 * Positive-button handler of the download-stopped dialog: each press starts a new worker thread
 * through the activity, which first resets its stop flags.
 */
package com.drasalin.tcmaid.utils;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final DownloadExpanderActivity activity;

    RetryClickListener(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.startWorkerThread();
    }
}
