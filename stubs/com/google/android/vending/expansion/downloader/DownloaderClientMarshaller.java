// Stand-in for DownloaderClientMarshaller of the APK-expansion downloader library, which no registry
// serves. The download itself is impl.DownloaderService's (the stand-in fetches from the local
// download host); the stub delivers its state and progress to the client on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    itf.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                    itf.onDownloadProgress((DownloadProgressInfo) msg.obj);
                }
            }
        };
        final Messenger messenger = new Messenger(handler);
        return new IStub() {
            public Messenger getMessenger() {
                return messenger;
            }

            // Unlike the library, connect binds to no service and ignores its context and
            // downloaderService; it just posts the in-process service messenger to the client.
            public void connect(Context c) {
                handler.post(new Runnable() {
                    public void run() {
                        itf.onServiceConnected(DownloaderService.getServiceMessenger());
                    }
                });
            }

            public void disconnect(Context c) {
                DownloaderService.clientGone(messenger);
            }
        };
    }

    /**
     * notificationClient is ignored here, while the library uses it for its download notification.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, serviceClass);
    }
}
