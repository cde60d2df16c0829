// Stand-in for Helpers of the APK-expansion downloader library, which no registry serves: expansion
// file names and places, and the texts of the download screen. The library's state texts are merged
// into the app's resources, so the state strings are the app's R.string.state_* ones.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.drasalin.tcmaid.R;

import java.io.File;
import java.util.Locale;

public class Helpers {
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName();
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File fileForNewFile = new File(getSaveFilePath(c), fileName);
        if (fileForNewFile.exists()) {
            if (fileForNewFile.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                fileForNewFile.delete();
            }
        }
        return false;
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.getDefault(), "%.2fMB / %.2fMB",
                overallProgress / (1024.0f * 1024.0f), overallTotal / (1024.0f * 1024.0f));
    }

    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.getDefault(), "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 3600, (seconds / 60) % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE:
                return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_disabled_need_cellular_permission;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_need_cellular_permision;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return R.string.state_paused_sdcard_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.state_failed_cancelled;
            // Any state without a case here falls to the general failure text, including states
            // the library defines that this stub's IDownloaderClient lacks. The library's Helpers
            // maps more states and gives an unknown-state text for the rest.
            default:
                return R.string.state_failed;
        }
    }
}
