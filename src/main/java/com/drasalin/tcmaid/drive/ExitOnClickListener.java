package com.drasalin.tcmaid.drive;

import android.content.DialogInterface;

// Exits the app so the restored database is picked up on restart
class ExitOnClickListener implements DialogInterface.OnClickListener {
    final DatabaseBackupManager manager;

    ExitOnClickListener(DatabaseBackupManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Ends the whole process, so the restored database is opened fresh on the next launch.
        System.exit(2);
    }
}
