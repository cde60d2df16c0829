/*
 * Dialog button listener that asks the owning DownloaderActivity to retry the download when its
 * button is clicked.
 */
package com.drasalin.tcmaid.network;

import android.content.DialogInterface;

class DownloadRetryListener
    implements DialogInterface.OnClickListener {

  final DownloaderActivity owner;

  DownloadRetryListener(DownloaderActivity parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Retry the download
    owner.retryDownload();
  }
}
