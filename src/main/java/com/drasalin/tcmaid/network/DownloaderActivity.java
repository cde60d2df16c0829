/*
 * Turns each address in the intent into a bundle, then sends message 0 to the handler to begin.
 * startBundle runs one bundle at a time on a new worker thread, which posts messages to the
 * handler: 1 with the bundle label, 4 with progress counts, 2 with the next bundle index when
 * done, and 3 on failure. continueDownload, showError and retryDownload move on, ask the user or
 * rerun the bundle at current. The destroyed and cancelled flags are shared with the worker, and
 * onDestroy sets both so no new bundle starts and a running one stops.
 */
package com.drasalin.tcmaid.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.DownloadFile;
import com.drasalin.tcmaid.misc.FilePart;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a group of files, one bundle after another, on a worker thread that reports through
 * DownloadHandler. The intent names the group (extra "DownloaderActivity_custom_text"), the folder
 * the files go to ("DownloaderActivity_data_path") and their addresses ("DownloaderActivity_files").
 * A failed bundle offers retry or close; after the last bundle the screen closes.
 */
public class DownloaderActivity extends Activity {

  final Handler handler = new DownloadHandler(this);
  final DownloadGroup group = new DownloadGroup();
  Thread downloadThread;
  boolean cancelled;
  boolean destroyed;
  /**
   * Index into group.bundles of the bundle being downloaded or retried.
   */
  int current;
  TextView fileView;
  TextView progressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.downloader);
    group.name = getIntent().getStringExtra("DownloaderActivity_custom_text");
    String dataPath = getIntent().getStringExtra("DownloaderActivity_data_path");
    String[] files = getIntent().getStringArrayExtra("DownloaderActivity_files");
    if (files != null) {
      for (String url : files) {
        // The label is the text after the last '/', so "a/b/herbs.db" gives "herbs.db", saved as
        // dataPath + "/herbs.db". An address with no '/' is used whole, since lastIndexOf gives
        // -1.
        String label = url.substring(url.lastIndexOf('/') + 1);
        group.bundles.add(new DownloadBundle(url, label, dataPath + "/" + label, -1));
      }
    }
    ((TextView) findViewById(R.id.customText)).setText(group.name);
    fileView = (TextView) findViewById(R.id.customSubText);
    progressView = (TextView) findViewById(R.id.progress);
    findViewById(R.id.cancel).setOnClickListener(new CancelDownloadClickListener(this));
    // The message is queued, so the download begins on a later turn of the main message loop,
    // after onCreate has returned.
    handler.sendEmptyMessage(0);
  }

  void onDownloadStart() {
    // With no addresses in the intent the screen closes at once.
    if (group.bundles.isEmpty()) {
      finish();
      return;
    }
    current = 0;
    startBundle();
  }

  /** Runs the current bundle on a new worker thread. */
  void startBundle() {
    // Once the activity is destroyed, a retry or continue that arrives late starts no thread.
    if (destroyed) {
      return;
    }
    // Clears a cancel from an earlier run; this happens after the destroyed check, so the cancel
    // set by onDestroy is never cleared.
    cancelled = false;
    final DownloadBundle bundle = group.bundles.get(current);
    // The index is captured now, so the finish message names this bundle even if current changes.
    final int index = current;
    downloadThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Message.obtain(handler, 1, bundle.label).sendToTarget();
          long done = 0;
          long total = bundle.getTotalSize();
          byte[] buffer = new byte[8192];
          for (DownloadFile file : bundle.files) {
            OutputStream out = new FileOutputStream(file.name);
            try {
              for (FilePart part : file.parts) {
                HttpURLConnection connection = (HttpURLConnection) new URL(part.src).openConnection();
                InputStream in = connection.getInputStream();
                try {
                  for (int n; (n = in.read(buffer)) > 0; ) {
                    // A cancel or interrupt is raised as an IOException, so it takes the same
                    // failure path as a network error.
                    if (cancelled || Thread.interrupted()) throw new IOException("cancelled");
                    out.write(buffer, 0, n);
                    done += n;
                    // The total is raised to done when done passes it, so the display never shows
                    // more done than total.
                    Message.obtain(handler, 4, (int) done, (int) Math.max(total, done)).sendToTarget();
                  }
                } finally {
                  in.close();
                }
              }
            } finally {
              // Each file is closed even when a part fails.
              out.close();
            }
          }
          // arg1 is the index of the next bundle; for a group of 3, the last bundle (index 2)
          // sends 3, which equals the group size.
          Message.obtain(handler, 2, index + 1, 0).sendToTarget();
        } catch (IOException e) {
          Log.e("DownloaderActivity", bundle.label + ": " + e);
          handler.sendEmptyMessage(3);
        }
      }
    }, "DownloaderActivity");
    downloadThread.start();
  }

  void showFilename(String filename) {
    fileView.setText(filename);
  }

  void updateProgress(int done, int total) {
    progressView.setText(done + " / " + total);
  }

  /** Goes on with bundle next, or closes after the last one. */
  void continueDownload(int next) {
    if (next < group.bundles.size()) {
      current = next;
      startBundle();
    } else {
      finish();
    }
  }

  void showError() {
    // No dialog is shown on an activity that is closing or gone.
    if (isFinishing() || destroyed) {
      return;
    }
    AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setTitle(R.string.download_activity_download_stopped);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_activity_retry),
        new DownloadRetryListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.download_activity_quit),
        new CloseDownloadListener(this));
    dialog.show();
  }

  void retryDownload() {
    // Runs the bundle at current again from its first file; FileOutputStream recreates each file.
    startBundle();
  }

  @Override
  protected void onDestroy() {
    // Both flags are set before the interrupt, so the worker stops at its next chunk and
    // startBundle starts nothing more.
    destroyed = true;
    cancelled = true;
    if (downloadThread != null) {
      downloadThread.interrupt();
    }
    super.onDestroy();
  }
}
