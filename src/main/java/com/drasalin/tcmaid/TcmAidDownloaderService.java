package com.drasalin.tcmaid;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, named to the downloader library by
 * DownloadExpanderActivity and TcmAidAlarmReceiver.
 */
public class TcmAidDownloaderService extends DownloaderService {
}
