/*
 * Dialog button listener that dismisses the AlertDialog captured at construction, not the
 * DialogInterface passed to onClick. The ReaderFragment is held alongside that dialog.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final ReaderFragment fragment;
    final AlertDialog dialog;

    DismissDialogClickListener(ReaderFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
