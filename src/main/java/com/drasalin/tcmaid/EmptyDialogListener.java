/*
 * Dialog button handler with an empty body; the button press only closes the dialog.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    EmptyDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
