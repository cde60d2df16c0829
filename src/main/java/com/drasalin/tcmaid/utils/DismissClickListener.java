/*
 * View click handler that closes the dialog given to its constructor; DownloadExpanderActivity
 * attaches it to the OK button of its download error dialog.
 */
package com.drasalin.tcmaid.utils;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DownloadExpanderActivity activity;
    final Dialog dialog;

    DismissClickListener(DownloadExpanderActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
