// Stand-in for DownloaderService of the APK-expansion downloader library, which no registry serves,
// and for the Play servers it gets the expansion files from. No system service is started: the
// download runs on a thread of this process. It reads the list of expansion files (one name a line)
// from the local download host (stubs.server.DownloadHost) at HOST, fetches each into the app's
// obb folder (Helpers.getSaveFilePath) and reports state and progress to the connected client.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
    static final String HOST = "http://127.0.0.1:18084/obb/";

    private static int state = IDownloaderClient.STATE_IDLE;
    private static Messenger client;
    private static Thread worker;
    private static Messenger serviceMessenger;
    private static Context application;

    @Override
    public IBinder onBind(Intent intent) {
        return getServiceMessenger().getBinder();
    }

    public static synchronized Messenger getServiceMessenger() {
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                        synchronized (DownloaderService.class) {
                            client = msg.replyTo;
                        }
                        send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, null);
                    }
                }
            });
        }
        return serviceMessenger;
    }

    public static synchronized void clientGone(Messenger m) {
        if (client == m) client = null;
    }

    /**
     * The library decides from its stored download record and the files on storage; this stub
     * keeps no record and ignores serviceClass, so it returns NO_DOWNLOAD_REQUIRED only after a
     * download completed in the same process.
     */
    public static synchronized int startDownloadServiceIfRequired(Context context, Class<?> serviceClass) {
        // A new process of the app (a new Application) starts from nothing, as the service would.
        if (context.getApplicationContext() != application) {
            application = context.getApplicationContext();
            state = IDownloaderClient.STATE_IDLE;
            client = null;
        }
        if (state == IDownloaderClient.STATE_COMPLETED) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        if (worker == null || !worker.isAlive()) {
            final Context app = context.getApplicationContext();
            worker = new Thread(new Runnable() {
                public void run() {
                    download(app);
                }
            }, "ExpansionDownload");
            worker.start();
        }
        return DownloaderClientMarshaller.DOWNLOAD_REQUIRED;
    }

    /**
     * Unlike the library's service, nothing here pauses, resumes or checks the network: the first
     * IOException ends the run in a failed state, and the next call to
     * startDownloadServiceIfRequired starts over.
     */
    static void download(Context c) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        List<String> names = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(HOST).openStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().length() > 0) names.add(line.trim());
            }
            reader.close();
        } catch (IOException e) {
            Log.e("DownloaderService", "file list: " + e);
            setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            return;
        }
        setState(IDownloaderClient.STATE_CONNECTING);
        try {
            File dir = new File(Helpers.getSaveFilePath(c));
            dir.mkdirs();
            long total = 0;
            List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();
            for (String name : names) {
                HttpURLConnection connection = (HttpURLConnection) new URL(HOST + name).openConnection();
                if (connection.getResponseCode() != 200) throw new IOException(name + ": HTTP " + connection.getResponseCode());
                total += connection.getContentLength();
                connections.add(connection);
            }
            setState(IDownloaderClient.STATE_DOWNLOADING);
            long done = 0;
            long start = SystemClock.elapsedRealtime();
            byte[] buffer = new byte[32768];
            for (int i = 0; i < names.size(); i++) {
                File tmp = new File(dir, names.get(i) + ".tmp");
                InputStream in = connections.get(i).getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        float speed = done / (float) elapsed;
                        send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0,
                                new DownloadProgressInfo(total, done, (long) ((total - done) / Math.max(speed, 0.001f)), speed));
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!tmp.renameTo(new File(dir, names.get(i)))) throw new IOException("rename " + tmp);
            }
            setState(IDownloaderClient.STATE_COMPLETED);
        } catch (IOException e) {
            Log.e("DownloaderService", "download: " + e);
            setState(IDownloaderClient.STATE_FAILED);
        }
    }

    static void setState(int newState) {
        synchronized (DownloaderService.class) {
            state = newState;
        }
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, null);
    }

    static void send(int what, int arg1, Object obj) {
        Messenger m;
        synchronized (DownloaderService.class) {
            m = client;
        }
        if (m == null) return;
        try {
            m.send(Message.obtain(null, what, arg1, 0, obj));
        } catch (RemoteException e) {
            clientGone(m);
        }
    }
}
