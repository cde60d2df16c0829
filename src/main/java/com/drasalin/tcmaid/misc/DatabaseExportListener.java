package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;
import android.os.Environment;

import com.drasalin.tcmaid.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;

class DatabaseExportListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    DatabaseExportListener(SettingsFragment activity) {
        this.activity = activity;
    }

    /**
     * Export the database
     * @param dialog - the dialog
     * @param which  - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copies the user database to external storage first; that copy is what gets uploaded.
        activity.backupToSdCard();
        // The directory is the external storage root joined to the tcmUserDatabase string.
        String backupDirectoryPath = Environment.getExternalStorageDirectory() + "/" +
                activity.getString(R.string.tcmUserDatabase);
        long now = (new Date()).getTime();
        // Prefix, underscore, epoch milliseconds, .sqlite, e.g. prefix_1700000000000.sqlite;
        // digits follow the default locale.
        String createdFileName =
                String.format(Locale.getDefault(), "%s_%d.sqlite", activity.getString(R.string.tcmUserDatabasePrefix), now);
        activity.driveBackupManager.uploadDatabase(createdFileName,
                activity.getString(R.string.tcmUserDatabaseMime),
                new File(backupDirectoryPath));
    }
}
