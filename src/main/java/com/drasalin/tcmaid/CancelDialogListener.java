/*
 * Dialog button handler with an empty body, so pressing the button only lets the dialog close.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    CancelDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
