// Stand-in for IDownloaderService of the APK-expansion downloader library, which no registry serves:
// the download service as its client sees it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
