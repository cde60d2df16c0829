/*
 * Dialog button handler that holds a BaseFragment but does nothing on click, so pressing its
 * button only closes the dialog.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    ConfirmDismissListener (BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Do nothing here
    }
}
