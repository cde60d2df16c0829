package com.drasalin.tcmaid.utils;

/**
 * Worker of the download path (activityType 0) started on retry: asks again for the expansion
 * download, which refreshState does on the main thread.
 */
class DownloaderRunnable implements Runnable {
    final DownloadExpanderActivity activity;

    DownloaderRunnable(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshState();
            }
        });
    }
}
