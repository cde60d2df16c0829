package com.drasalin.tcmaid.utils;

import android.content.DialogInterface;

/**
 * Quit button of the download-stopped dialog: closes the downloader screen.
 */
class QuitClickListener implements DialogInterface.OnClickListener {
    final DownloadExpanderActivity activity;

    QuitClickListener(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
