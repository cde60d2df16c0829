/*
 * Dialog button handler that does nothing, so pressing the button only dismisses the AlertDialog
 * it belongs to.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class NoOpOnClickListener implements DialogInterface.OnClickListener {

    final WristAnkleFragment fragment;

    NoOpOnClickListener(WristAnkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // NOP
    }
}
