/*
 * Handles a two-choice dialog. Positive asks for storage permission again, while negative ends the
 * whole process.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    ExitDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                fragment.requestStoragePermission();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // System.exit ends the process outright with status -1, without finishing the
                // activity first.
                System.exit(-1);
                break;
        }
    }
}
