/*
 * Updates the settings fragment's backup status text from messages, choosing the note by message
 * code. Code 11 cycles through four connecting notes, reading and advancing the fragment's shared
 * driveStep counter; code 10 shows the backup note and any other code the refresh note.
 */
package com.drasalin.tcmaid.misc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drasalin.tcmaid.R;

class BackupProgressHandler implements Handler.Callback {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    BackupProgressHandler(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Message handler.
     * @param msg   - the message
     * @return      - true if handled, false on error
     */
    @Override
    public boolean handleMessage(Message msg) {

        try {
            if (msg.what == 11) {
                // The remainder picks the note: a step of 6 gives case 2, the third note. A
                // negative step matches no case, so only the counter advances.
                switch (fragment.driveStep % 4) {
                    case 0:
                        fragment.backupDbCheck.setText(fragment.getString(R.string.connectingNote1));
                        break;
                    case 1:
                        fragment.backupDbCheck.setText(fragment.getString(R.string.connectingNote2));
                        break;
                    case 2:
                        fragment.backupDbCheck.setText(fragment.getString(R.string.connectingNote3));
                        break;
                    case 3:
                        fragment.backupDbCheck.setText(fragment.getString(R.string.connectingNote4));
                        break;
                }
                fragment.driveStep++;
            } else if (msg.what == 10) {
                fragment.backupDbCheck.setText(fragment.getString(R.string.backupNote));
            } else {
                fragment.backupDbCheck.setText(fragment.getString(R.string.refreshNote));
            }

            return true;

        } catch (Exception e) {
            // Any exception while setting the text is logged and the message is reported as not
            // handled.
            Log.e("goo-drive", "handleMessage() - " + e.getLocalizedMessage());
        }

        return false;
    }
}
