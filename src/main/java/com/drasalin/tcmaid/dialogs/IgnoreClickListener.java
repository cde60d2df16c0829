/*
 * Dialog click listener that keeps a PointAddFragment reference; its empty onClick runs no code of
 * its own.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final PointAddFragment owner;

    IgnoreClickListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
