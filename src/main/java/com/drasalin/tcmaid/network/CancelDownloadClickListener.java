/*
 * Handles a click on the cancel control by setting the owning DownloaderActivity's cancelled flag
 * and interrupting its download thread, but only when that thread exists.
 */
package com.drasalin.tcmaid.network;

import android.view.View;

class CancelDownloadClickListener
    implements View.OnClickListener {

  final DownloaderActivity owner;

  CancelDownloadClickListener(DownloaderActivity parent) {
    owner = parent;
  }

  @Override
  public void onClick(View v) {
    if (owner.downloadThread != null) {
      owner.cancelled = true;
      owner.downloadThread.interrupt();
    }
  }
}
