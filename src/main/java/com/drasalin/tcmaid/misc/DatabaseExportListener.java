package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;
import android.os.Environment;

import com.drasalin.tcmaid.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;

class DatabaseExportListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    DatabaseExportListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Export the database
     * @param dialog - the dialog
     * @param which  - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copies the user database to external storage first; that copy is what gets uploaded.
        fragment.backupToSdCard();
        // The directory is the external storage root joined to the tcmUserDatabase string.
        String backupDirectoryPath = Environment.getExternalStorageDirectory() + "/" +
                fragment.getString(R.string.tcmUserDatabase);
        long now = (new Date()).getTime();
        // Prefix, underscore, epoch milliseconds, .sqlite, e.g. prefix_1700000000000.sqlite;
        // digits follow the default locale.
        String createdFileName =
                String.format(Locale.getDefault(), "%s_%d.sqlite", fragment.getString(R.string.tcmUserDatabasePrefix), now);
        fragment.driveBackupManager.uploadDatabase(createdFileName,
                fragment.getString(R.string.tcmUserDatabaseMime),
                new File(backupDirectoryPath));
    }
}
