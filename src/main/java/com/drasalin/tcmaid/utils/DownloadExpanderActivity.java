/*
 * Drives fetching and unpacking of expansion data while showing progress in a dialog-styled
 * window. The TYPE extra picks the path. Type 0 checks the two files listed in expansionFiles,
 * starts the downloader service through a stub when they are missing, and begins expansion once
 * they are complete. Any other type reads a status bitmask, sets paths for a main or patch
 * archive, and runs a worker thread whose messages reach the update methods on the main thread
 * through handler. After each extraction, onExtractionSucceeded reads the status again and either
 * re-enters refreshState or finishes; the static stopRequested and the interrupted flag carry stop
 * requests between onDestroy, the worker and the stopped dialog.
 */
package com.drasalin.tcmaid.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.TcmAidDownloaderService;
import com.drasalin.tcmaid.databinding.BaseBinding;
import com.drasalin.tcmaid.misc.ConfigParser;
import com.drasalin.tcmaid.misc.DownloadConfig;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Activity which displays the progress to the user while downloading. If the expansion files are
 * already present, their extraction starts right away.
 */
public class DownloadExpanderActivity extends Activity implements IDownloaderClient {
    /**
     * The pattern multiplies by 100 before formatting, so callers pass fractions: 0.25 prints as
     * "25.00 %".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("0.00 %");
    private IStub stub;
    private String userAgent;
    private IDownloaderService downloaderService;
    /**
     * Origin of the extraction time estimate; 0 means not yet started, and the first
     * updateTimeRemaining call after startWorkerThread resets it.
     */
    private long startTime;
    /**
     * Last state written to the status text, so updateState can skip repeats.
     */
    private int downloadState;
    BaseBinding binding;
    /**
     * Static, so it is shared by every instance of this activity; startWorkerThread clears it and
     * onDestroy sets it on the extraction path.
     */
    public static boolean stopRequested;
    Context context;
    String downloadedFile;
    private Thread workerThread;
    /**
     * Set by onDestroy and cleared by startWorkerThread; while true, showDownloadStopped shows its
     * dialog without the reason text.
     */
    boolean interrupted;
    /**
     * false selects the main archive and true the patch archive; refreshState and
     * onExtractionSucceeded set it, and beginDownload picks the status text from it.
     */
    boolean patchOrMainFile;
    String configUrl;
    String configVersion;
    String dataPath;
    /**
     * expansionFilesExist reads each entry as isMain, versionCode and exact byte size, and the
     * download path skips the service only when every entry matches.
     */
    static final ExpansionFileSpec[] expansionFiles =
            {
                    new ExpansionFileSpec(true, 0x43, 238567978L),
                    new ExpansionFileSpec(false, 0x9D, 22677439L)
            };

    /**
     * 0 selects the download-service path in refreshState, startWorkerThread and onDestroy; any
     * other value selects the extraction path.
     */
    int activityType = 0;

    /**
     * This handler is used as a main thread executor for updates sent from the worker threads.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new DownloadMessageHandler(this);

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Full width, wrapped height, centred, and outside touches do not finish it, so the
        // activity behaves like a modal dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);

        // The binding must exist before refreshState and every callback, because all UI updates go
        // through it.
        binding = DataBindingUtil.setContentView(this, R.layout.layout_downloader_and_expansion);

        // A missing extra or a null intent falls back to 0, the empty string or false.
        activityType = getIntent() != null && getIntent().hasExtra("TYPE") ? getIntent().getIntExtra("TYPE", 0) : 0;

        // The extraction path of refreshState overwrites these path and config values whenever it
        // goes on to start work.
        configUrl = getIntent() != null && getIntent().hasExtra("DownloaderActivity_config_url") ? getIntent().getStringExtra("DownloaderActivity_config_url") : "";
        configVersion = getIntent() != null && getIntent().hasExtra("DownloaderActivity_config_version") ? getIntent().getStringExtra("DownloaderActivity_config_version") : "";
        dataPath = getIntent() != null && getIntent().hasExtra("DownloaderActivity_data_path") ? getIntent().getStringExtra("DownloaderActivity_data_path") : "";
        userAgent = getIntent() != null && getIntent().hasExtra("DownloaderActivity_user_agent") ? getIntent().getStringExtra("DownloaderActivity_user_agent") : "";
        downloadedFile = getIntent() != null && getIntent().hasExtra("DownloaderActivity_downloaded_file") ? getIntent().getStringExtra("DownloaderActivity_downloaded_file") : "";
        patchOrMainFile = getIntent() != null && getIntent().hasExtra("DownloaderActivity_patch_or_main_file") && getIntent().getBooleanExtra("DownloaderActivity_patch_or_main_file", false);

        // Runs last because it reads activityType and the extras and may update views or start
        // work at once.
        refreshState();
    }

    /**
     * Connect the stub to our service on start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // stub stays null unless refreshState started a download, so the other paths have nothing
        // to connect; onStart follows onCreate, so a stub made there is connected in the same
        // launch.
        if (null != stub) {
            stub.connect(this);
        }
    }

    /**
     * Disconnect the stub from our service on stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart; a null stub again means no download was started.
        if (null != stub) {
            stub.disconnect(this);
        }
    }

    /*
     * In onServiceConnected we create the remote service proxy and pass the
     * client messenger back to the service so the client can be notified of
     * changes. This happens every time we reconnect to the service.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        Log.e("service connected", "start");
        // Rebuilt on every reconnect; passing the stub's messenger tells the service where to send
        // state and progress callbacks.
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(stub.getMessenger());
    }

    /**
     * The download state triggers changes in the UI; the progress bar is shown as
     * indeterminate for some states.
     */
    @Override
    public void onDownloadStateChanged(final int newState) {
        // The status text is updated before the switch, so even the early-returning completed case
        // shows it.
        updateState(newState);
        Log.e("dl expan", "onDownloadStateChanged(" + Integer.toString(newState) + ") : " + getStateMessage(newState));
        boolean showDashboard = true;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_DOWNLOADING:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                indeterminate = false;
                break;

            // Completion hands over to expansion and returns, leaving the dashboard visibility and
            // the progress bar as they were.
            case IDownloaderClient.STATE_COMPLETED:
                startExpansion();
                return;

            // These states hide the dashboard but keep a determinate bar.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                showDashboard = false;
                indeterminate = false;
                break;

            // Cancelled or failed: shows the error dialog, then falls into default, so
            // STATE_FAILED ends with the dashboard visible and the bar indeterminate.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                Dialog dialog_error = new Dialog(this);
                dialog_error.setContentView(R.layout.error_dialog);
                TextView tvLink = (TextView) dialog_error.findViewById(R.id.txt_link);

                // The flags overload of Html.fromHtml exists from API 24; older releases use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvLink.setText(Html.fromHtml("<a href=\"https://www.youtube.com/watch?v=Da6qXrXZVLs\"><font color='#0A0AFF'>https://www.youtube.com/watch?v=Da6qXrXZVLs</font></a>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvLink.setText(Html.fromHtml("<a href=\"https://www.youtube.com/watch?v=Da6qXrXZVLs\"><font color='#0A0AFF'>https://www.youtube.com/watch?v=Da6qXrXZVLs</font></a>"));
                }
                tvLink.setOnClickListener(new ViewLinkClickListener(this));
                Button btnOk = (Button) dialog_error.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new DismissClickListener(this, dialog_error));
                dialog_error.show();
                // falls through to the default handling

            default:
                indeterminate = true;
                break;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;

        // Visibility is set only when it differs from the current value.
        if (binding.downloaderLayout.getVisibility() != newDashboardVisibility) {
            binding.downloaderLayout.setVisibility(newDashboardVisibility);
        }

        binding.progressBar.setIndeterminate(indeterminate);
    }

    /**
     * Sets the state of the various controls based on the progress update
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Helpers formats the speed and remaining time, which are placed into string resources.
        binding.speedText.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        binding.timeRemainingText.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right by 8 (divided by 256) before the int cast, which keeps
        // large byte counts in int range while keeping the ratio; a 238567978-byte total becomes a
        // max of 931906.
        binding.progressBar.setMax((int) (progress.mOverallTotal >> 8));
        binding.progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // Long arithmetic truncates: 50000 of 200000 bytes gives "25%".
        binding.progressPercentText.setText(Long.toString(progress.mOverallProgress * 100 /
                progress.mOverallTotal) + "%");
        binding.progressAmountText.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Determine if the download is ready to go and set up accordingly
     */
    @SuppressLint("LongLogTag")
    final void refreshState() {

        // Download path: shows the downloader dashboard and hides the extraction panel.
        if (activityType == 0) {

            binding.downloaderLayout.setVisibility(View.VISIBLE);
            binding.expansionLayout.setVisibility(View.GONE);
            // When both files exist at their exact sizes, no service is needed and expansion
            // starts at once.
            if (expansionFilesExist()) {
                startExpansion();
            } else {
                // launch the intent to start the download!
                // build an intent that we can use to reinitialize
                // this activity if necessary
                try {
                    Intent launchIntent = getIntent();
                    // Rebuilds an intent for this activity with the launching action and
                    // categories, so a tap on the download notification reopens it; CLEAR_TOP
                    // brings back an existing instance instead of stacking another.
                    Intent intentToLaunchThisActivityFromNotification = new Intent(context, DownloadExpanderActivity.class);
                    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                    if (launchIntent.getCategories() != null) {
                        for (String category : launchIntent.getCategories()) {
                            intentToLaunchThisActivityFromNotification.addCategory(category);
                        }
                    }

                    // Build PendingIntent used to open this activity when user
                    // taps the notification.
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                            intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Request to start the download
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pIntent, TcmAidDownloaderService.class);

                    // A stub is made only when the service reports work to do, and onStart then
                    // connects it; on NO_DOWNLOAD_REQUIRED nothing more happens here.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        // The DownloaderService has started downloading the files,
                        // show progress
                        createStub();
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // The lookup of the own package failed: the error is logged and neither a
                    // download nor a stub is started.
                    Log.e("LVLDownloader", "Cannot find own package! MAYDAY!");
                    e.printStackTrace();
                }
            }
        } else {
            // The bits are tested in order, so with both bit 1 and bit 2 set (rc = 3) the
            // main-archive branch wins.
            int rc = ExpansionFileUtils.getExpansionStatus(context);
            Log.e("rc value", "int rc = validateImageResources() - " + Integer.toString(rc));
            if ((rc & 1) == 1) {

                patchOrMainFile = false;

                // Indexing files[0] requires the lookup to return at least one path.
                String[] files = ExpansionFileUtils.getExpansionFiles(context, 0x0043, 0);
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                final File main = new File(externalStorageDirectory.toString() + getString(R.string.android_data_resource_path));
                // Here configUrl holds a local zip path inside the resource directory, and
                // configVersion matches the version in that name.
                configUrl = new File(externalStorageDirectory.toString() + getString(R.string.android_data_resource_path) + File.separator + "tcaImages_1.3.zip").toString();
                configVersion = "1.3";
                dataPath = main.toString();
                userAgent = getString(R.string.user_agent);
                downloadedFile = files[0];
            } else if ((rc & 2) == 2) {

                patchOrMainFile = true;

                String[] files = ExpansionFileUtils.getExpansionFiles(context, 0x0000, 0x009D);
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                final File patch = new File(externalStorageDirectory.toString() + getString(R.string.android_data_resource_path));
                configUrl = new File(externalStorageDirectory.toString() + getString(R.string.android_data_resource_path) + File.separator + "patchImages_1.10.zip").toString();
                configVersion = "1.10";
                dataPath = patch.toString();
                userAgent = getString(R.string.user_agent);
                downloadedFile = files[0];

            } else {
                // Neither bit is set, so there is nothing to extract; the activity closes and
                // returns before touching the layouts.
                finish();
                return;
            }
            // Shows the extraction panel, then starts the worker through beginDownload.
            binding.downloaderLayout.setVisibility(View.GONE);
            binding.expansionLayout.setVisibility(View.VISIBLE);
            beginDownload();
        }
    }

    /**
     * Connect the stub to our service
     */
    private void createStub() {
        // The stub receives service callbacks for this activity; onStart connects it and onStop
        // disconnects it.
        stub = DownloaderClientMarshaller.CreateStub(this, TcmAidDownloaderService.class);
    }

    /**
     * Go through each of the APK Expansion files defined in the structure above
     * and determine if the files are present and match the required size.
     *
     * @return true if they are present.
     */
    boolean expansionFilesExist() {
        // Returns false at the first spec whose file is absent or has a different size, so true
        // means every listed file matched.
        for (ExpansionFileSpec fileSpec : expansionFiles) {
            // The file name comes from each spec's main/patch flag and version code.
            String fileName = Helpers.getExpansionAPKFileName(context, fileSpec.isMain, fileSpec.versionCode);

            if (!Helpers.doesFileExist(context, fileName, fileSpec.fileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Maps a downloader state to readable text for the log line in onDownloadStateChanged;
     * unmatched values give "unknown".
     */
    private String getStateMessage(int state) {
        String stringState = "";
        switch (state) {
            case STATE_IDLE:
                stringState = getString(R.string.state_idle);
                break;
            case STATE_FETCHING_URL:
                stringState = getString(R.string.state_fetching_url);
                break;
            case STATE_CONNECTING:
                stringState = getString(R.string.state_connecting);
                break;
            case STATE_DOWNLOADING:
                stringState = getString(R.string.state_downloading);
                break;
            case STATE_COMPLETED:
                stringState = getString(R.string.state_completed);
                break;
            case STATE_PAUSED_BY_REQUEST:
                stringState = getString(R.string.state_paused_by_request);
                break;
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                stringState = getString(R.string.state_paused_wifi_disabled_need_cellular_permission);
                break;
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                stringState = getString(R.string.state_paused_need_cellular_permision);
                break;
            case STATE_PAUSED_ROAMING:
                stringState = getString(R.string.state_paused_roaming);
                break;
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                stringState = getString(R.string.state_paused_sdcard_unavailable);
                break;
            case STATE_FAILED_UNLICENSED:
                stringState = getString(R.string.state_failed_unlicensed);
                break;
            case STATE_FAILED_FETCHING_URL:
                stringState = getString(R.string.state_failed_fetching_url);
                break;
            case STATE_FAILED_CANCELED:
                stringState = getString(R.string.state_failed_cancelled);
                break;
            case STATE_FAILED:
                stringState = getString(R.string.state_failed);
                break;
            default:
                stringState = "unknown";
                break;
        }
        return stringState;
    }

    /**
     * Returns null both when the file is missing and when parsing throws, so callers cannot tell
     * the two apart; once opened, the stream is closed on every path.
     */
    static DownloadConfig readConfigFile(File dir, String configName) {

        final File configFile = new File(dir, configName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(configFile);
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            return ConfigParser.parseConfig(fis);
        } catch (Exception e) {
            Log.e("LVLDownloader", "Unable to read local config file", e);
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Sets the expansion status text, then runs the extraction in an ExpansionAsyncTask.
     */
    void startExpansion() {
        binding.statusText.setText(getString(R.string.expand_name_sub_1));
        new ExpansionAsyncTask(this).execute(new Object());
    }

    /**
     * The status text depends on patchOrMainFile, which refreshState set just before.
     */
    private void beginDownload() {

        binding.statusText.setText(patchOrMainFile ? R.string.expand_name_patch_sub_0 : R.string.expand_name_sub_0);
        startWorkerThread();
    }

    /**
     * Reached through handler message 0. It reads the status after the no-media file is created.
     * Bit 1 or 2 sets the archive flag and repeats refreshState, bit 8 or 16 repeats it without
     * changing the flag, and no handled bit finishes the activity. Example: rc = 2 sets
     * patchOrMainFile to true and calls refreshState.
     */
    final void onExtractionSucceeded() {
        Log.e("LVLDownloader", "Extraction succeeded");
        ExpansionFileUtils.createNoMediaFile(context);
        int rc = ExpansionFileUtils.getExpansionStatus(context);
        if ((rc & 1) == 1) {
            patchOrMainFile = false;
            refreshState();
        } else if ((rc & 2) == 2) {
            patchOrMainFile = true;
            refreshState();
        } else if ((rc & 8) == 8 ||
                (rc & 16) == 16) {
            refreshState();
        } else {
            finish();
        }
    }

    /**
     * Shows a dialog offering to retry or quit after the download stopped.
     */
    void showDownloadStopped(String reason) {
        Log.e("LVLDownloader", "Download stopped: " + reason);

        // Only the first line is shown: "Timeout\ndetails" becomes "Timeout".
        int newline = reason.indexOf('\n');
        if (newline >= 0) {
            reason = reason.substring(0, newline);
        }

        // Skips the dialog while the activity is finishing; the check is repeated right before
        // show.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dlg = builder.create();
            dlg.setTitle(R.string.download_activity_download_stopped);
            // After onDestroy has set interrupted, the dialog shows the title without the reason.
            if (!interrupted) {
                dlg.setMessage(reason);
            }

            // Retry starts a new worker thread; Quit is handled by QuitClickListener.
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_activity_retry),
                    new RetryClickListener(this));

            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.download_activity_quit),
                    new QuitClickListener(this));

            try {
                if (!((Activity) context).isFinishing()) {
                    // If show throws BadTokenException, the activity window is gone and the dialog
                    // is dropped.
                    dlg.show();
                }
            } catch (WindowManager.BadTokenException e) {
                // the activity window is no longer valid
            }
        }
    }

    private void updateState(int newState) {
        // Only a changed state rewrites the status text.
        if (downloadState != newState) {
            downloadState = newState;
            binding.statusText.setText(Helpers.getDownloaderStringResourceIDFromState(downloadState));
        }

    }

    /**
     * Ignores a null stream and swallows close failures, so it can run in finally blocks without
     * replacing the method's result.
     */
    static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Back presses are ignored while downloading or extracting.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Output-stream version of the method above, with the same handling of null and of failures.
     */
    static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Like readConfigFile, except that a missing file is first created empty and then opened and
     * parsed.
     */
    static DownloadConfig readOrCreateConfigFile(File dir, String configName) {

        final File configFile = new File(dir, configName);
        FileInputStream fis = null;

        try {
            if (!configFile.exists())
                configFile.createNewFile();

            fis = new FileInputStream(configFile);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            return ConfigParser.parseConfig(fis);
        } catch (Exception e) {
            Log.e("LVLDownloader", "Unable to read local config file", e);
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Called from {@link DownloadExpanderActivity#handler} to update the estimated remaining time in setting
     * the UI.
     *
     * @param remaining progress in hundredths of a percent
     */
    final void updateTimeRemaining(int remaining) {
        // remaining runs from 0 to 10000; dividing by 10000.0 gives the fraction percentFormat
        // expects, so 2500 shows "25.00 %".
        this.binding.extractionProgressText.setText(percentFormat.format(remaining / 10000.0));

        long now = SystemClock.elapsedRealtime();
        // The first call after startWorkerThread fixes the timing origin.
        if (this.startTime == 0L) {
            this.startTime = now;
        }

        long currentTime = now - this.startTime;

        String text = getString(R.string.download_activity_time_remaining_unknown);

        // The unknown text stays until more than 3 seconds have passed and progress exceeds 100
        // (1%); this also keeps remaining above 0 for the division below.
        if ((currentTime > 3000L) && (remaining > 100)) {
            // Projects the total time as elapsed × 10000 / remaining, subtracts elapsed, and
            // clamps at 0; 60000 ms elapsed at 2500 gives 240000 total and 180000 ms to go.
            long toGo = Math.max(0L, 10000L * currentTime / remaining - currentTime);

            // Picks the largest unit the estimate exceeds and rounds up: 180000 ms is over a
            // minute, so (180000 + 59999) / 60000 = 3 minutes.
            if (toGo > 86400000L) {
                text = Long.toString((toGo + 86400000L - 1L) / 86400000L) + " " + getString(R.string.download_activity_time_remaining_days);
            } else if (toGo > 3600000L) {
                text = Long.toString((toGo + 3600000L - 1L) / 3600000L) + " " + getString(R.string.download_activity_time_remaining_hours);
            } else if (toGo > 60000L) {
                text = Long.toString((toGo + 60000L - 1L) / 60000L) + " " + getString(R.string.download_activity_time_remaining_minutes);
            } else {
                text = Long.toString((toGo + 1000L - 1L) / 1000L) + " " + getString(R.string.download_activity_time_remaining_seconds);
            }
        }

        this.binding.extractionTimeRemainingText.setText(text);
    }

    final void showVerifying() {
        // Replaces the percentage with the verifying text and clears the time estimate.
        this.binding.extractionProgressText.setText(getString(R.string.download_activity_verifying));
        this.binding.extractionTimeRemainingText.setText("");
    }

    /**
     * Called from {@link DownloadExpanderActivity#handler} to show the expansion status text.
     */
    final void showExpandName() {
        // Handler message 5 resets the status line to the expansion text.
        binding.statusText.setText(getString(R.string.expand_name_sub_1));
    }

    /**
     * Starts the downloader or extraction worker thread.
     */
    final void startWorkerThread() {
        // Reset before each start, including retries, so an earlier stop or interruption does not
        // carry over; startTime 0 restarts the time estimate.
        interrupted = false;
        stopRequested = false;
        this.startTime = 0L;

        this.binding.extractionProgressText.setText("");
        this.binding.extractionTimeRemainingText.setText("");

        // Type 0 runs DownloaderRunnable and any other type runs ExpansionDownloader, matching the
        // paths in refreshState.
        if (activityType == 0) {
            this.workerThread = new Thread(new DownloaderRunnable(this), "DownloaderThread");
        } else {
            this.workerThread = new Thread(new ExpansionDownloader(this), "ExtractionThread");
        }

        // Priority 4 is one below Thread.NORM_PRIORITY.
        this.workerThread.setPriority(4);
        this.workerThread.start();
    }

    /**
     * Called from {@link DownloadExpanderActivity#handler} to update the progress bar for zip file
     * extraction.
     *
     * @param progress number of the entry being unzipped
     * @param total    number of entries to unzip
     */
    final void showUnzipProgress(int progress, int total) {
        // Float division gives the finished fraction: entry 3 of 12 gives 0.25, shown as "25.00
        // %".
        float progressPercentage = (float) progress / (float) total;
        // The title switches when the first entry is reported.
        if (progress == 1) {
            this.binding.extractionTitleText.setText(R.string.download_activity_copy_resources);
        }
        this.binding.extractionProgressText.setText(percentFormat.format(progressPercentage));
        this.binding.extractionTimeRemainingText.setText(getString(R.string.download_activity_unzipping) + Integer.toString(progress) + " of " + Integer.toString(total) + ".");
    }

    boolean destroyRequested;

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download path only records the request in destroyRequested; the extraction path
        // tells its worker to stop.
        if (activityType == 0) {
            destroyRequested = true;
        } else {
            this.interrupted = true;
            // Sets the instance and static flags, interrupts the thread, then join blocks
            // onDestroy until the thread ends; an InterruptedException during the wait is ignored.
            stopRequested = true;
            if (this.workerThread != null) {
                this.workerThread.interrupt();
                try {
                    workerThread.join();
                } catch (InterruptedException e) {

                }
            }
        }
    }
}
