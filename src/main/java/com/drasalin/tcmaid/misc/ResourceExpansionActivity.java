package com.drasalin.tcmaid.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.network.PreconditionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Shows download and unzip progress while a background thread does the work. When the download
 * succeeds it hands control to PreconditionHelper.launchWrappedIntent.
 */
public class ResourceExpansionActivity extends Activity {

    /**
     * The percent pattern multiplies by 100, so 0.1234 is shown as "12.34 %".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("0.00 %");

    private TextView progressView;
    private TextView subTextView;        // sub-title text
    private TextView timeRemainingView;
    private TextView timeRemainingLabel; // label for the time remaining view
    /**
     * This is static, so every instance and the download thread share it without needing a
     * reference to the activity. startDownload clears it and onDestroy sets it.
     */
    public static boolean stopRequested = false;
    Thread downloadThread;

    boolean destroyed;
    /**
     * Holds the elapsed-realtime value of the first progress update; 0 means no update has arrived
     * yet. startDownload resets it, so estimates after a retry count from the first update of that
     * attempt.
     */
    private long startTime;

    /**
     * This handler is used to handle messages from downloader's thread.
     */

    final Handler handler;
    /**
     * The handler exists before onCreate starts the thread that posts to it.
     */
    public  ResourceExpansionActivity() {
        this.handler = new DownloadMessageHandler(this);
    }

    /**
     * Returns true when the config file already exists, so the caller can go on. Otherwise it
     * passes the arguments as extras to this activity, hands off to
     * PreconditionHelper.startAndFinish and returns false. The config path is checked as a local
     * file but sent under the "config_url" key.
     */
    public static boolean startExpansionIfNeeded(Activity activity,
                                                 String mainMessage,
                                                 String configFileName,
                                                 String configVersion,
                                                 String dataPath,
                                                 String userAgent,
                                                 String downloadedFileName,
                                                 boolean isPatchFile)
    {
        File localFile = new File(configFileName);

        if (localFile.exists()) {
            Log.i("Downloader", "Expansion current, no need to expand.");
            return true;
        }

        Intent intent = PreconditionHelper.createWrappedIntent(activity, ResourceExpansionActivity.class);
        intent.putExtra("DownloaderActivity_custom_text", mainMessage);
        intent.putExtra("DownloaderActivity_config_url", configFileName);
        intent.putExtra("DownloaderActivity_config_version", configVersion);
        intent.putExtra("DownloaderActivity_data_path", dataPath);
        intent.putExtra("DownloaderActivity_user_agent", userAgent);
        intent.putExtra("DownloaderActivity_downloaded_file", downloadedFileName);
        // The flag travels as a string. onCreate reads it with Boolean.valueOf, which gives false
        // for a missing extra and for anything other than "true" in any case.
        intent.putExtra("DownloaderActivity_patch_or_main_file", Boolean.toString(isPatchFile));

        PreconditionHelper.startAndFinish(activity, intent);
        return false;
    }

    /**
     * Returns null when the file is missing or cannot be parsed. Once the stream is opened, it is
     * closed on every path.
     */
    static DownloadConfig readLocalConfig(File localConfigFile, String remoteConfigFileName) {
        File localConfig = new File(localConfigFile, remoteConfigFileName);
        FileInputStream zipBundleStream;
        try {
            zipBundleStream = new FileInputStream(localConfig);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            return ConfigParser.parseConfig(zipBundleStream);
        } catch (Exception e) {
            Log.e("Downloader", "Unable to read local config file", e);
            return null;
        } finally {
            closeQuietly(zipBundleStream);
        }
    }

    /*
        Creates the Download Activity and starts the download.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply the saved screen orientation
        if (MainFragment2.isDataReady)
        {
            // Defaults to 1 when nothing is saved. Only 1 and 9, the portrait and reverse-portrait
            // constants, change the orientation.
            int which_orientation = AppUtils.getSavedOrientation(this,1);

            if (which_orientation == 1)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (which_orientation == 9)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        }

        Intent intent = getIntent();

        boolean isPatchFile =
                Boolean.valueOf(intent.getStringExtra("DownloaderActivity_patch_or_main_file"));

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.downloader);

        TextView titleView = (TextView) findViewById(R.id.customText);
        String customText = intent.getStringExtra("DownloaderActivity_custom_text");
        titleView.setText(customText);

        subTextView = (TextView) findViewById(R.id.customSubText);
        subTextView.setText(isPatchFile
                ? R.string.expand_name_patch_sub_0
                : R.string.expand_name_sub_0);

        progressView = (TextView) findViewById(R.id.progress);
        timeRemainingView = (TextView) findViewById(R.id.time_remaining);
        timeRemainingLabel = (TextView) findViewById(R.id.time_remaining_label);
        timeRemainingLabel.setText(getString(R.string.download_activity_steps_remaining));

        Button b = (Button)findViewById(R.id.cancel);
        b.setOnClickListener(new CancelClickListener(this));


        // This runs last because startDownload writes to views found above and would fail on null
        // fields.
        startDownload();
    }

    /**
     * Starts the download of the expansion files
     */
    final void startDownload()
    {
        // Both flags are cleared so a retry starts fresh. A new Thread is built each time because
        // a Java thread cannot be restarted.
        destroyed = false;
        stopRequested = false;
        startTime = 0;
        progressView.setText("");
        timeRemainingView.setText("");
        downloadThread = new Thread(new DownloadTask(this), "Downloader");
        // The worker runs one step below normal priority, under the UI thread.
        downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
        downloadThread.start();
    }

    @Override protected void onResume()
    {
        super.onResume();
        Log.d("dl expan", "ResourceExpansionActivity.onResume()");
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // The flags are set before the interrupt so the thread sees the stop once it wakes. join
        // then waits up to half a second for the worker to exit; a worker blocked in network or
        // file I/O, which the interrupt does not wake, ends on its own later.
        destroyed = true;
        stopRequested = true;
        // no need to keep downloading any more
        downloadThread.interrupt();
        try
        {
            downloadThread.join(500);
        } catch (InterruptedException e)
        {
            // ignore the interrupted exception
        }

        Log.d("dl expan", "ResourceExpansionActivity.onDestroy()");
    }

    /**
     * Called when the download has finished successfully
     */
    final void onDownloadSucceeded()
    {
        Log.i("Downloader", "Download succeeded");
        PreconditionHelper.launchWrappedIntent(this);
    }

    /**
     * Called when an error is in the download. It displays the error in a dialog.
     *
     * @param errorMessage The error message to be displayed.
     */
    void showDownloadStopped(String errorMessage) {
        // Only the first line reaches the dialog, so "Timeout\nat ..." shows "Timeout". The
        // message is left out entirely once the activity is destroyed.
        Log.e("Downloader", "Download stopped: " + errorMessage);

        String newMessage;
        int newlineLocation = errorMessage.indexOf('\n');
        if (newlineLocation >= 0)
        {
            newMessage = errorMessage.substring(0,newlineLocation);
        }
        else
        {
            newMessage = errorMessage;
        }

        // Prevents WindowManager$BadTokenException when calling dialog.show
        // if host Activity is finished.
        if (isFinishing())
            return;

        final AlertDialog dialog  = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.download_activity_download_stopped);
        if (!destroyed)
        {
            dialog.setMessage(newMessage);
        }
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.download_activity_retry),
                new RetryClickListener(this));
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.download_activity_quit),
                new FinishClickListener(this));
        try
        {
            // isFinishing is checked again just before show. A BadTokenException from a window
            // that has already gone is swallowed.
            if (!isFinishing())
                dialog.show();
        }
        catch (WindowManager.BadTokenException exception)
        {
            //app died while in the background, just ignore
        }
    }

    /**
     * Updates the shown progress and the estimated time remaining.
     *
     * @param progress the new progress, in units of 1/10000.
     */
    void updateProgress(int progress) {
        // progress runs from 0 to 10000, so 2500 shows "25.00 %".
        progressView.setText(percentFormat.format(progress / 10000.0));
        long now = SystemClock.elapsedRealtime();
        if (startTime == 0)
            startTime = now;
        now -= startTime;
        String remainingText = getString(R.string.download_activity_time_remaining_unknown);
        // starts to estimate when 3 seconds have passed and 1 percent is downloaded
        if (now > 3000 && progress > 100)
        {
            // progress is out of 10000, so the estimated total time is now * 10000 / progress
            long estTotal = 10000 * now / progress;
            // Example: after 6000 ms at progress 2000, estTotal is 30000 and 24000 ms remain. Each
            // unit rounds up, so 24500 ms reads 25 seconds and 90000 ms reads 2 minutes.
            long timeRemaining = Math.max(0, estTotal - now);
            if (timeRemaining > DateUtils.DAY_IN_MILLIS)
            {
                remainingText =
                        (timeRemaining + DateUtils.DAY_IN_MILLIS - 1) / DateUtils.DAY_IN_MILLIS
                                + " "
                                + getString(R.string.download_activity_time_remaining_days);
            }
            else if (timeRemaining > DateUtils.HOUR_IN_MILLIS)
            {
                remainingText =
                        ( timeRemaining + DateUtils.HOUR_IN_MILLIS - 1) / DateUtils.HOUR_IN_MILLIS
                                + " "
                                + getString(R.string.download_activity_time_remaining_hours);
            }
            else if (timeRemaining > DateUtils.MINUTE_IN_MILLIS)
            {
                remainingText =
                        (timeRemaining + DateUtils.MINUTE_IN_MILLIS - 1) / DateUtils.MINUTE_IN_MILLIS
                                + " " + getString(R.string.download_activity_time_remaining_minutes);
            }
            else
            {
                remainingText =
                        (timeRemaining + DateUtils.SECOND_IN_MILLIS - 1) / DateUtils.SECOND_IN_MILLIS
                                + " " + getString(R.string.download_activity_time_remaining_seconds);
            }
        }
        timeRemainingView.setText(remainingText);
    }

    /**
     * Shows that the download is being verified
     */
    final void showVerifying()
    {
        progressView.setText(getString(R.string.download_activity_verifying));
        timeRemainingView.setText("");
    }

    /**
     * Shows the sub-title for the secondary download
     */
    final void showSecondarySubText() {
        subTextView.setText(getString(R.string.expand_name_sub_1));
    }

    /**
     * Updates the installation progress
     */
    final void updateUnzipProgress(int numFilesExtracted, int numFilesToExtract) {
        // Float division, so a total of 0 yields NaN or Infinity instead of throwing.
        float progress = numFilesExtracted / (float) numFilesToExtract;
        // The label changes once, when the first file is reported.
        if (numFilesExtracted == 1)
        {
            timeRemainingLabel.setText(R.string.download_activity_copy_resources);
        }
        progressView.setText(percentFormat.format(progress));
        timeRemainingView.setText(getString(R.string.download_activity_unzipping) +
                Integer.toString(numFilesExtracted) + " of " +
                Integer.toString(numFilesToExtract) + ".");
    }

    /**
     * Quietly close a stream. The input may already be closed and it may even be null.
     */
    static void closeQuietly(InputStream closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

}
