/*
 * Dialog button listener that finishes the owning DownloaderActivity, whichever button it is
 * attached to is clicked.
 */
package com.drasalin.tcmaid.network;

import android.content.DialogInterface;

class CloseDownloadListener
    implements DialogInterface.OnClickListener {

  final DownloaderActivity owner;

  CloseDownloadListener(DownloaderActivity parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    owner.finish();
  }
}
