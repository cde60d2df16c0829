/*
 * Turns message codes posted by the download thread into calls on the owning DownloaderActivity,
 * on the thread whose Looper this handler is bound to.
 */
package com.drasalin.tcmaid.network;

import android.os.Handler;
import android.os.Message;

class DownloadHandler
    extends Handler {

  final DownloaderActivity owner;

  DownloadHandler(DownloaderActivity parent) {
    owner = parent;
  }

  /**
   * Act on messages posted by the download thread.
   */
  @Override
  public void handleMessage (Message msg) {
    // Codes: 0 start, 1 filename in obj, 2 continue with arg1, 3 error, 4 progress with arg1 and
    // arg2; any other code throws.
    switch (msg.what) {
      case 1:
        owner.showFilename((String) msg.obj);
        break;
      case 4:
        owner.updateProgress(msg.arg1, msg.arg2);
        break;
      case 2:
        owner.continueDownload (msg.arg1);
        break;
      case 0:
        owner.onDownloadStart();
        break;
      case 3:
        owner.showError();
        break;
      default:
        throw new IllegalArgumentException ("Unknown message id "
            + msg.what);
    }
  }


}
