/*
 * Dialog click listener storing the given PointAddFragment; onClick has no statements, so a click
 * does nothing here.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class NullClickListener implements DialogInterface.OnClickListener {
    final PointAddFragment owner;

    NullClickListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
