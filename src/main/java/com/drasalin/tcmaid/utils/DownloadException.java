package com.drasalin.tcmaid.utils;

/**
 * A failed step of the expansion extraction; the message reaches the activity's stopped dialog.
 */
class DownloadException extends Exception {
    final DownloadExpanderActivity activity;

    DownloadException(DownloadExpanderActivity activity, String message) {
        super(message);
        this.activity = activity;
    }
}
